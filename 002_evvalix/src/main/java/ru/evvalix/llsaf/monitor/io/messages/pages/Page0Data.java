package ru.evvalix.llsaf.monitor.io.messages.pages;

/**
 * Page 0 of the analog sensor: laid out as LLS Monitor's page 0, and kept whole as it was read, page
 * number char first, so that a firmware upload can write it back with a new passport.
 */
public class Page0Data extends ru.evvalix.lls.monitor.io.messages.pages.Page0Data {

    private String fullPage = "";

    @Override
    public boolean parseData(String data) {
        fullPage = data;
        return super.parseData(data);
    }

    public String getFullPage() {
        return fullPage;
    }
}
