/*
 * Holds the message being sent to the sensor, a flag telling whether a reply is still awaited, and
 * a retry counter. init resets all three, so one instance is reused for every request.
 */
package ru.evvalix.lls.monitor.handler;

import ru.evvalix.lls.monitor.io.OperationType;
import ru.evvalix.lls.monitor.io.PageNumber;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.SetPageDataMessage;

public class RequestParameters {
    private BasicMessage message;
    private boolean active;
    private final int maxAttemptCount = 3;
    private int attemptCount;
    
    public RequestParameters(BasicMessage message){
        init(message);
    }
        
    public void init(BasicMessage message) {
        this.message = message;
        active = false;        
        this.attemptCount = 0;
    }
    
    public void setActive(boolean isActive) {
        active = isActive;
    }

    public boolean isActive() {
        return active;
    }
    
    public OperationType getOperationType() {
        return message.getOperationType();
    }
    
    /**
     * Attempt count increment and check.
     * Imposed limit of maximum of 3 attempts.
     * 
     * @return if it is possible to perform another attempt,
     * 	return true
     */
    public boolean nextAttempt() {
        return (++attemptCount < maxAttemptCount);
    }
    
    public byte[] getBytes() {
        return message.getBytes();
    }

    public PageNumber getPageNumber() {
    	// Only a SetPageDataMessage carries a page; for any other message the decoder gets null.
    	if (message instanceof SetPageDataMessage) {
    		return ((SetPageDataMessage) message).getPageNumber();
    	}
    	
    	return null;
    }
}
