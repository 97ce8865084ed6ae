/*
 * Stand-in for the javax.comm serial port library (no registry serves it): see CommPortIdentifier.
 */
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent event);
}
