package ru.evvalix.llsaf.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;

/**
 * Page 3 of the analog sensor as read.
 */
public class Page3DataMessage extends BasicDataPageMessage {

    private Page3Data pageData = new Page3Data();

    public Page3DataMessage() {
        super(PageNumber.PAGE_3, OperationType.GET_PAGE_DATA);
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

    public Page3Data getPageData() {
        return pageData;
    }

    @Override
    public String toString() {
        return super.toString() + " data=[" + pageData.toString() + "]";
    }
}
