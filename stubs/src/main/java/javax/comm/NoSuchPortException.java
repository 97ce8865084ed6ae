/*
 * Stand-in for the javax.comm serial port library (no registry serves it): see CommPortIdentifier.
 */
package javax.comm;

public class NoSuchPortException extends Exception {

    public NoSuchPortException(String message) {
        super(message);
    }
}
