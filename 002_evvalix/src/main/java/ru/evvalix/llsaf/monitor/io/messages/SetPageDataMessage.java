package ru.evvalix.llsaf.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.pages.PageData;

/**
 * Writes one page of the analog sensor: 3 parameters, 1 passport, 0 the firmware passport, 10 to
 * 72 firmware. The reply carries one error code, 0 on success.
 */
public class SetPageDataMessage extends BasicMessage {

    public SetPageDataMessage(int pageNumber, PageData pageData) {
        this(pageNumber);
        // the page number goes before the page image
        setData("" + (char) pageNumber + pageData.writeData());
    }

    /**
     * The reply to a write of the given page.
     */
    public SetPageDataMessage(int pageNumber) {
        super(OperationType.SET_PAGE_DATA);
        this.pageNumber = pageNumber;
    }

    @Override
    public boolean parseData(String originData) {
        if (originData.length() < 1) {
            return false;
        }

        errorCode = originData.charAt(0);
        return true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public String toString() {
        return super.toString() + " pageNumber=[" + pageNumber + "] errorCode=[" + errorCode + "]";
    }

    private int errorCode;
    private int pageNumber;
}
