/*
 * Stand-in for the javax.comm serial port library (no registry serves it): see CommPortIdentifier.
 */
package javax.comm;

public class PortInUseException extends Exception {

    public PortInUseException(String message) {
        super(message);
    }
}
