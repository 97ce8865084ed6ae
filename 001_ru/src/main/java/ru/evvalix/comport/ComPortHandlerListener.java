package ru.evvalix.comport;

/**
 * Receives the text of each data burst read by ComPortHandler.
 */
public interface ComPortHandlerListener {

    /**
     * Handles event of data receiving from serial port.
     * @param evt Event
     */
    public void onDataReceived(ComPortHandlerEvent evt);
}
