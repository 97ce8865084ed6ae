/*
 * Reads page 0 of the analog sensor into the Page0Data it holds, which getPageData returns.
 */
package ru.evvalix.llsaf.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;

/**
 * Page 0 of the analog sensor as read.
 */
public class Page0DataMessage extends BasicDataPageMessage {

    private Page0Data pageData = new Page0Data();

    public Page0DataMessage() {
        super(PageNumber.PAGE_0, OperationType.GET_PAGE_DATA);
    }

    @Override
    public boolean parseData(String data) {
        // The data goes on whole; the page 2 and 3 messages drop its first char first.
        return pageData.parseData(data);
    }

    public Page0Data getPageData() {
        return pageData;
    }

    @Override
    public String toString() {
        return super.toString() + " data=[" + pageData.toString() + "]";
    }
}
