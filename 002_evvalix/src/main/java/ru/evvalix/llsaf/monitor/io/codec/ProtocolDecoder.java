package ru.evvalix.llsaf.monitor.io.codec;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.llsaf.monitor.io.messages.ResetProcessorMessage;
import ru.evvalix.llsaf.monitor.io.messages.SetPageDataMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page0DataMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page2DataMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page3DataMessage;

/**
 * The analog sensor's replies: the frames of LLS Monitor's decoder, with pages 0, 2 and 3 in the
 * analog layout, page writes numbered up to 72 and the processor reset.
 */
public class ProtocolDecoder extends ru.evvalix.lls.monitor.io.codec.ProtocolDecoder {

    private int pageNumber;

    public ProtocolDecoder(boolean clearBuffer) {
        super(clearBuffer);
    }

    /**
     * pageNumber is the page of the pending SET_PAGE_DATA request, -1 for any other request.
     */
    public BasicMessage decodeBuffer(String originBuffer, int pageNumber) {
        this.pageNumber = pageNumber;
        return decodeBuffer(originBuffer, (PageNumber) null);
    }

    @Override
    protected BasicMessage createMessage(OperationType operationType, char operationResult, PageNumber pageDataNumber) {
        switch (operationType) {
            case SET_PAGE_DATA:
                return new SetPageDataMessage(pageNumber);
            case RESET_PROCESSOR:
                return new ResetProcessorMessage();
            case GET_PAGE_DATA:
                switch (operationResult) {
                    case 0:
                        return new Page0DataMessage();
                    case 2:
                        return new Page2DataMessage();
                    case 3:
                        return new Page3DataMessage();
                }
                break;
        }
        return super.createMessage(operationType, operationResult, pageDataNumber);
    }
}
