/*
 * Request for the attributes of one page, sent with the GET_PAGE_ATTR code and tied to that page.
 * Reading a reply is not supported, so parseData always throws.
 */
package ru.evvalix.lls.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;

public class GetPageAttributesMessage extends BasicDataPageMessage {
    public GetPageAttributesMessage(PageNumber pageNumber) {
        super(pageNumber, OperationType.GET_PAGE_ATTR);
    }

    @Override
    public boolean parseData(String originData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
