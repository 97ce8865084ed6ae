package ru.evvalix.llsaf.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;

/**
 * Restarts the analog sensor's processor, so that new parameters or firmware take effect; the reply
 * carries one error code.
 */
public class ResetProcessorMessage extends BasicMessage {

    public ResetProcessorMessage() {
        super(OperationType.RESET_PROCESSOR);
    }

    @Override
    public boolean parseData(String originData) {
        // An empty reply fails the parse.
        if (originData.length() < 1) {
            return false;
        }

        // Only the first char is kept; anything after it is ignored.
        errorCode = originData.charAt(0);
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " errorCode=[" + errorCode + "]";
    }

    private int errorCode;
}
