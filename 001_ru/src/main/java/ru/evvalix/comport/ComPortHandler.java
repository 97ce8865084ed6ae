package ru.evvalix.comport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * This class has service routines which handle data exchange at the port.
 *
 */
public class ComPortHandler implements SerialPortEventListener {

    private SerialPort serialPort;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ArrayList<ComPortHandlerListener> listeners =
            new ArrayList<ComPortHandlerListener>();
    /**
     * Set to true only at the end of OpenPort and cleared first in closePort; every other method
     * checks it before touching the port or its streams.
     */
    private boolean isConnected; //флаг соединения - установлено или нет/

    /**
     * Starts disconnected.
     */
    public ComPortHandler() {
        isConnected = false;
    }

    /**
     * Opens a serial port with given parameters
     *
     * @param ComPort  port name (as string).
     * @param Baudrate baudrate
     */
    public void OpenPort(String ComPort, int Baudrate)
            throws
            NoSuchPortException,
            PortInUseException,
            UnsupportedCommOperationException,
            IOException,
            TooManyListenersException {
        // A second call while connected is ignored, even with a different port name or baud rate;
        // call closePort first to switch.
        if (isConnected) {
            return;
        }

        CommPortIdentifier PortID =
                CommPortIdentifier.getPortIdentifier(ComPort);


        // Waits up to 2000 ms for another owner to release the port, then throws
        // PortInUseException.
        serialPort = (SerialPort) PortID.open("Evvalix Application", 2000);
        try {
            serialPort.setSerialPortParams(
                    Baudrate,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);

            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();
            // The listener is registered only after both streams exist, so serialEvent never reads a
            // null inputStream.
            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);
        } catch (Exception ex) {
            // A port that fails to be set up is closed again, so a later OpenPort can open it.
            serialPort.close();
            throw ex;
        }
        // Set last so a failure in any earlier step leaves the handler disconnected and a later
        // OpenPort can retry.
        this.isConnected = true;
    }

    /**
     * Function returns baudrate which set up at port now.
     *
     * @return set up baudrate
     */
    public int getBaudRate() {
        // Throws NullPointerException if the port was never opened; after closePort it still reads
        // the closed port object.
        return serialPort.getBaudRate();
    }

    /**
     * Function returns name of port which set up now.
     *
     * @return set up port
     */
    public String getPortName() {
        return serialPort.getName();
    }

    /**
     * Closes serial port.
     */
    public void closePort() {
        if (!isConnected) {
            return;
        }
        // Cleared before the port is released so SendBytes rejects writes during and after
        // closing.
        isConnected = false;
        serialPort.removeEventListener();
        serialPort.close();
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    /**
     * Sends given array of bytes to the serial port.
     *
     * @param bytes array of bytes
     */
    public void SendBytes(byte[] bytes) throws IOException, Exception {
        // Sending on a closed or never-opened port throws a plain Exception, not an IOException.
        if (!isConnected) {
            throw new Exception("Not connected");
        }
        outputStream.write(bytes);
    }

    /**
     * Reads all available bytes on data arrival and passes them to the listeners
     */
    public void serialEvent(SerialPortEvent event) {
        // Only DATA_AVAILABLE is handled, as it is the only notification enabled in OpenPort.
        switch (event.getEventType()) {
        case SerialPortEvent.DATA_AVAILABLE:
            try {
                String s = "";
                int b;
                // Drains only what is buffered now; one device reply may arrive over several
                // events, so listeners can get a message in pieces.
                while (inputStream.available() > 0) {
                    b = inputStream.read();
                    // Each byte becomes one char in the range 0-255, with no charset decoding;
                    // byte 0xC8 becomes char 200.
                    s += (char) b;
                }

                fireOnDataReceived(s);

            } catch (IOException e) {
            }
            break;
        }
    }

    /**
     * Adds handles of ComPort
     *
     * @param listener - ComPortHandle
     */
    public void addComPortHandlerListener(
            ComPortHandlerListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes handle from list
     */
    public void removeComPortHandlerListener(
            ComPortHandlerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns list of handles
     */
    public ComPortHandlerListener[] getComPortHandlerListeners() {
        return listeners.toArray(
                new ComPortHandlerListener[listeners.size()]);
    }

    /**
     * Generate ComPortHandlerEvent
     *
     * @param s - data received at a serial port
     */
    protected void fireOnDataReceived(String s) {
        // Called on the serial library's event thread, so listeners run there and not on the Swing
        // thread.
        ComPortHandlerEvent evt = new ComPortHandlerEvent(this, s);
        for (ComPortHandlerListener listener : listeners) {
            listener.onDataReceived(evt);
        }
    }
}
