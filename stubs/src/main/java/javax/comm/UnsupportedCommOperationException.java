/*
 * Stand-in for the javax.comm serial port library (no registry serves it): see CommPortIdentifier.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
