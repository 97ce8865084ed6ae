/*
 * Callbacks that SensorHandler fires for port errors, timeouts, decoded replies, acknowledged
 * firmware frames, and the upload result, 0 when complete and 1 when a frame timed out.
 */
package ru.evvalix.llsaf.monitor.handler;

import java.util.EventObject;

import ru.evvalix.lls.monitor.io.messages.BasicMessage;

public interface SensorListener {
    void onInitError(EventObject eo);
    void onRequestTimedOut(EventObject eo);
    void onResponseReceived(EventObject eo, BasicMessage msg);
    void onFirmwareUploaded(EventObject eo, int result);
    void onFirmwareFrameSent(EventObject eo, int frameNumber);
}
