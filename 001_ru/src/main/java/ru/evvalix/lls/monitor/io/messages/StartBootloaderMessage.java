package ru.evvalix.lls.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;

/**
 * Switches the sensor to its bootloader; the reply carries one error code, 0 on success.
 */
public class StartBootloaderMessage extends BasicMessage {

    public StartBootloaderMessage() {
        super(OperationType.START_BOOTLOADER);
    }

    @Override
    public boolean parseData(String originData) {
        // An empty reply fails the parse and leaves errorCode as it was, 0 on a new message.
        if (originData.length() < 1) {
            return false;
        }

        // Only the first byte is read; any further chars are ignored.
        errorCode = originData.charAt(0);
        return true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return super.toString() + " errorCode=[" + errorCode + "]";
    }

    private int errorCode;
}
