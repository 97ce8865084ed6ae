/*
 * Page contract: parseData fills it from a string, writeData renders one.
 */
package ru.evvalix.lls.monitor.io.messages.pages;

public abstract class PageData {

    public abstract boolean parseData(String data);

    public abstract String writeData();
}
