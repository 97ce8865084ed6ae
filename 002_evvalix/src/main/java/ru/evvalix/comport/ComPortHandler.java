/*
 * Wraps one serial port: OpenPort opens it at 8 data bits, 1 stop bit and no parity, takes its
 * streams and registers this object as the port's event listener. Each data-available event drains
 * the input stream into a string and passes it to every registered ComPortHandlerListener.
 * isConnected guards the lifecycle: OpenPort does nothing while connected, and SendBytes and
 * closePort act only after a successful OpenPort.
 */
package ru.evvalix.comport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class ComPortHandler implements SerialPortEventListener {
    
    /**
     * Null until OpenPort first opens a port; getBaudRate and getPortName read it without
     * checking, so they need a prior OpenPort.
     */
    private SerialPort serialPort;
    private OutputStream outputStream;
    private InputStream inputStream;
    private boolean isConnected;
    private ArrayList<ComPortHandlerListener> listeners =
            new ArrayList<ComPortHandlerListener>();

    /**
     * Starts disconnected.
     */
    public ComPortHandler() {
        isConnected = false;
    }

    public void OpenPort(String PortName, int BaudRate)
            throws NoSuchPortException, PortInUseException,
            UnsupportedCommOperationException, IOException, TooManyListenersException {
        // A second call while connected is ignored, even with a different port name or baud rate;
        // call closePort first to switch.
        if (isConnected) {
            return;
        }
        CommPortIdentifier p = CommPortIdentifier.getPortIdentifier(PortName);
        // Claims the port under this owner name, waiting up to 2000 ms if another owner holds it;
        // a PortInUseException leaves isConnected false.
        serialPort = (SerialPort) p.open("Evvalix Application", 2000);
        try {
            serialPort.setSerialPortParams(BaudRate, SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();
            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);
        } catch (Exception ex) {
            // A port that fails to be set up is closed again, so a later OpenPort can open it.
            serialPort.close();
            throw ex;
        }
        // Set only after every setup step succeeded, so a failed open leaves the handler
        // disconnected.
        isConnected = true;
    }

    public int getBaudRate() {
        return serialPort.getBaudRate();
    }

    public String getPortName() {
        return serialPort.getName();
    }

    public void closePort() {
        if (!isConnected) {
            return;
        }
        // Cleared before closing, so later SendBytes calls throw and a repeated closePort returns
        // at once.
        isConnected = false;
        serialPort.removeEventListener();
        serialPort.close();
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public void SendBytes(byte[] data)
            throws IOException, Exception {
        if (!isConnected) {
            throw new Exception("Not connected");
        }
        outputStream.write(data);
    }

    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
            case SerialPortEvent.DATA_AVAILABLE:
                try {
                    String inputBuffer = "";
                    // Reads only the bytes already buffered, without blocking; each byte becomes
                    // one char by its value 0 to 255.
                    while (inputStream.available() > 0) {
                        char c = (char) inputStream.read();
                        inputBuffer += c;
                    }
                    // Fired even when no bytes were read, in which case listeners get an empty
                    // string.
                    fireOnDataReceived(inputBuffer);
                } catch (IOException e) {
                }
                break;
        }
    }

    public void addComPortHandlerListener(ComPortHandlerListener listener) {
        listeners.add(listener);
    }

    public void removeComPortHandlerListener(ComPortHandlerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns a snapshot array, so changing it does not change the registered listeners.
     */
    public ComPortHandlerListener[] getComPortHandlerListeners() {
        return listeners.toArray(
                new ComPortHandlerListener[listeners.size()]);
    }

    protected void fireOnDataReceived(String receivedData) {
        ComPortHandlerEvent e = new ComPortHandlerEvent(this, receivedData);
        Iterator<ComPortHandlerListener> i = listeners.iterator();
        // The list is walked directly, so a listener must not add or remove listeners from inside
        // onDataReceived.
        while (i.hasNext()) {
            ((ComPortHandlerListener) i.next()).onDataReceived(e);
        }
    }
}
