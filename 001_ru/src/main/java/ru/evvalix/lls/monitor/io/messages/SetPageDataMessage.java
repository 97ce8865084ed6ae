/*
 * Request that writes one page, together with its reply. The constructor sends the page code
 * followed by the page's serialized data, and parseData reads the single error code that the
 * device returns.
 */
package ru.evvalix.lls.monitor.io.messages;

import org.slf4j.Logger;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.pages.PageData;
import ru.evvalix.lls.monitor.util.LoggerFactory;

public class SetPageDataMessage extends BasicMessage {
    public SetPageDataMessage(PageNumber pageNumber, PageData pageData) {
        super(OperationType.SET_PAGE_DATA);
        this.pageNumber = pageNumber;
        // вставляем номер страницы перед данными
        setData("" + (char)pageNumber.getPageCode() + pageData.writeData());
    }

    @Override
    public boolean parseData(String originData) {
        // An empty reply makes parsing fail instead of throwing.
        if (originData.length() < 1) {
            return false;
        }

        // Only the first char is read, and any others are ignored.
        errorCode = originData.charAt(0);
        return true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PageNumber getPageNumber() {
        return pageNumber;
    }

    @Override
    public String toString() {
        return super.toString() + " errorCode=[" + errorCode + "]";
    }

    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Stays 0 until parseData succeeds.
     */
    private int errorCode;
    private PageNumber pageNumber;
}
