package ru.evvalix.lls.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.pages.BasicDataPageMessage;

public class GetPageAttributesMessage extends BasicDataPageMessage {
    public GetPageAttributesMessage(PageNumber pageNumber) {
        // Passes the GET_PAGE_DATA operation type, not GET_PAGE_ATTR.
        super(pageNumber, OperationType.GET_PAGE_DATA);
    }

    @Override
    public boolean parseData(String originData) {
        // Throws on every call, so a GET_PAGE_ATTR reply reaching ProtocolDecoder ends in this
        // exception.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
