/*
 * Stand-in for the javax.comm serial port library (no registry serves it): one open port, carried
 * over a TCP connection to the endpoint that CommPortIdentifier names. A thread of its own reads
 * what the endpoint sends and delivers DATA_AVAILABLE to the listener.
 */
package javax.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.TooManyListenersException;

public class SerialPort {

    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final CommPortIdentifier identifier;
    private final Socket socket;
    private final ReceivedBytes received = new ReceivedBytes();
    private SerialPortEventListener listener;
    private boolean notifyOnDataAvailable;
    private int baudRate = 9600;

    SerialPort(CommPortIdentifier identifier, String host, int port) throws PortInUseException {
        this.identifier = identifier;
        try {
            socket = new Socket(host, port);
            socket.setTcpNoDelay(true);
        } catch (IOException e) {
            throw new PortInUseException("Port " + identifier.getName() + " (" + host + ":" + port
                    + ") cannot be reached: " + e.getMessage());
        }
        Thread reader = new Thread(this::readLoop, "SerialPort " + identifier.getName());
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        byte[] chunk = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            int count;
            while ((count = in.read(chunk)) > 0) {
                received.append(chunk, count);
                SerialPortEventListener target;
                synchronized (this) {
                    target = notifyOnDataAvailable ? listener : null;
                }
                if (target != null) {
                    try {
                        target.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
                    } catch (RuntimeException e) {
                        // A failing listener is reported; the port goes on delivering.
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // The connection was closed: no more data arrives.
        }
    }

    /**
     * In this stub, data bits, stop bits and parity are ignored, and the baud rate is only stored,
     * because bytes travel over TCP at network speed. The javax.comm SerialPort applies all four
     * settings to the line.
     */
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (baudRate <= 0) {
            throw new UnsupportedCommOperationException("Baud rate " + baudRate);
        }
        this.baudRate = baudRate;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public String getName() {
        return identifier.getName();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public InputStream getInputStream() {
        return received;
    }

    public synchronized void addEventListener(SerialPortEventListener listener)
            throws TooManyListenersException {
        if (this.listener != null) {
            throw new TooManyListenersException();
        }
        this.listener = listener;
    }

    public synchronized void removeEventListener() {
        listener = null;
    }

    public synchronized void notifyOnDataAvailable(boolean enable) {
        notifyOnDataAvailable = enable;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // Already closed.
        }
        identifier.release();
    }

    /** The bytes received and not read yet. */
    private static class ReceivedBytes extends InputStream {

        private byte[] bytes = new byte[0];
        private int position;

        synchronized void append(byte[] chunk, int count) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            joined.write(bytes, position, bytes.length - position);
            joined.write(chunk, 0, count);
            bytes = joined.toByteArray();
            position = 0;
        }

        @Override
        public synchronized int available() {
            return bytes.length - position;
        }

        @Override
        public synchronized int read() {
            return position < bytes.length ? bytes[position++] & 0xFF : -1;
        }
    }
}
