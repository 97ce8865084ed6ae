package ru.evvalix.llsaf.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;

/**
 * Page 2 of the analog sensor as read.
 */
public class Page2DataMessage extends BasicDataPageMessage {

    private Page2Data pageData = new Page2Data();

    public Page2DataMessage() {
        super(PageNumber.PAGE_2, OperationType.GET_PAGE_DATA);
    }

    /**
     * The page number char is dropped, so a reply needs 65 chars to parse. An empty reply throws
     * from substring(1) instead of returning false.
     */
    @Override
    public boolean parseData(String data) {
        // The first char of the reply is the page number.
        return pageData.parseData(data.substring(1));
    }

    public Page2Data getPageData() {
        return pageData;
    }

    @Override
    public String toString() {
        return super.toString() + " data=[" + pageData.toString() + "]";
    }
}
