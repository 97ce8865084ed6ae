package ru.evvalix.comport;

import java.util.EventObject;

/**
 * Carries the text of one data burst read by ComPortHandler, one char per received byte.
 */
public class ComPortHandlerEvent extends EventObject {

    /**
     * Each char holds one received byte, 0 to 255; byte 0xC8 arrives as char 0xC8.
     */
    private String message;

    public ComPortHandlerEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
