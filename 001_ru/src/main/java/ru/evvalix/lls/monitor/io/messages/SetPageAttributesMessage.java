/*
 * Represents a message tagged with the SET_PAGE_ATTR operation type, which its constructor passes
 * up to BasicMessage.
 */
package ru.evvalix.lls.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;

public class SetPageAttributesMessage extends BasicMessage {

    public SetPageAttributesMessage() {
        super(OperationType.SET_PAGE_ATTR);
    }

    @Override
    public boolean parseData(String data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
