/*
 * Holds the one request SensorHandler is waiting on: the message to send, whether a reply is still
 * awaited, and how many resends have been used.
 */
package ru.evvalix.llsaf.monitor.handler;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.llsaf.monitor.io.messages.SetPageDataMessage;

public class RequestParameters {

    private boolean active;
    private BasicMessage message;
    /**
     * Used by nextAttempt, so a request is sent at most three times in all.
     */
    private final int maxAttemptCount = 3;
    private int attemptCount;

    public RequestParameters(BasicMessage message) {
        init(message);
    }

    /**
     * Reuses this object for a new message, which starts inactive with no resends used.
     */
    public void init(BasicMessage message) {
        this.message = message;
        active = false;
        attemptCount = 0;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public boolean isActive() {
        return active;
    }

    public OperationType getOperationType() {
        return message.getOperationType();
    }

    /**
     * Counts a timeout: after the first send, the first and second timeouts return true, so the
     * request is resent, and the third returns false.
     */
    public boolean nextAttempt() {
        attemptCount++;
        return attemptCount < maxAttemptCount;
    }

    public byte[] getBytes() {
        return message.getBytes();
    }

    public int getPageNumber() {
        if(message instanceof SetPageDataMessage) {
            return ((SetPageDataMessage) message).getPageNumber();
        }
        // Any other message type gives -1.
        return -1;
    }
}
