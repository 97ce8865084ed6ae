/*
 * Runs request/response exchanges with a sensor over a serial port, and separately a
 * frame-by-frame firmware upload. sendMessage stores the message in a shared RequestParameters,
 * writes it and starts a 1000 ms timer. Incoming data is decoded and matched against the pending
 * operation, and each timeout resends until the retry limit is reached. For firmware, loadFirmware
 * splits a hex string into length-prefixed frames and updateFirmware sends the first one. Each
 * 0x11 reply then sends the next frame, which gets a 5000 ms wait. The port listener, the timer
 * listener and the send methods share the request, the updatingFirmware flag and a semaphore.
 * Results reach callers only through SensorListener events.
 */
package ru.evvalix.lls.monitor.handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.TooManyListenersException;
import java.util.concurrent.Semaphore;

import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

import org.slf4j.Logger;

import ru.evvalix.comport.ComPortHandler;
import ru.evvalix.comport.ComPortHandlerEvent;
import ru.evvalix.comport.ComPortHandlerListener;
import ru.evvalix.comport.RequestTimeOutTimer;
import ru.evvalix.comport.RequestTimeOutTimerListener;
import ru.evvalix.lls.monitor.io.BaudRate;
import ru.evvalix.lls.monitor.io.codec.ProtocolDecoder;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;
import ru.evvalix.lls.monitor.util.LoggerFactory;

public class SensorHandler {
    private static final Logger logger = LoggerFactory.getLogger();
    
    /**
     * Reply wait in milliseconds for ordinary requests; firmware frames use firmwareTimeOut
     * instead.
     */
    private final int requestTimeOut = 1000;
    
    private ComPortHandler comPort;
    private RequestTimeOutTimer timer;
    private ProtocolDecoder decoder;
    private Semaphore semaphore;
    
    /**
     * Single reusable slot: only one ordinary request is tracked at a time, and sendMessage
     * overwrites it.
     */
    private RequestParameters request;
            
    // Firmware operations
    private ArrayList<String> firmware = new ArrayList<String>();
    /**
     * Frames from loadFirmware are held as strings with one char per byte; this index points to
     * the frame awaiting acknowledgement.
     */
    private int firmwareFrameIndex = 0;
    private int firmwareAttemptCount = 0;
    private int firmwareTimeOut = 5000;
    /**
     * Switches onDataReceived and onTimer between decoding replies and handling firmware
     * acknowledgements; it is set by sendFirmwareFrame and cleared by sendMessage and on
     * completion.
     */
    private boolean updatingFirmware = false;
    
    private ArrayList<SensorListener> listeners = new ArrayList<SensorListener>();
    
    public SensorHandler() {
        request = new RequestParameters(new GetSensorDataMessage());
        // There are 100 permits, with fairness. onDataReceived keeps its permit while calling
        // sendFirmwareFrame, which takes another, and that nested tryAcquire would fail with a
        // single permit.
        semaphore = new Semaphore(100, true);
        decoder = new ProtocolDecoder(false);
        
        comPort = new ComPortHandler();
        comPort.addComPortHandlerListener( new ComPortHandlerListener() {
            @Override
            public void onDataReceived(ComPortHandlerEvent event) {
                logger.info("READ(" + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "):" + getHexDump(event.getMessage()));
                // Data arriving while no request is pending is logged and dropped.
                if (!request.isActive()) {
                    logger.info("Request is not active");
                    return;
                }

                if (!semaphore.tryAcquire()) {
                    logger.warn("Can't acquire the semaphore");
                    return;
                }

                if (!updatingFirmware) {
                    // The pending request's page number (null unless it is a SetPageDataMessage)
                    // goes to the decoder. A null result changes nothing, so the request stays
                    // active and its timer keeps running.
                    BasicMessage message = decoder.decodeBuffer(event.getMessage(), request.getPageNumber());
                    if (message != null) {
                        logger.info("Message received: " + message.toString());

                        // A reply of another operation type is only logged; the request stays
                        // pending until a matching reply arrives or the retry limit is reached.
                        if (message.getOperationType() != request.getOperationType()) {
                            logger.warn("Unexpected message: " + message.toString());
                        } else {
                            // The request is closed and its timer stopped before listeners are
                            // notified, so no resend follows an accepted reply.
                            request.setActive(false);
                            timer.stopTimer();
                            fireOnResponseReceived(message);
                        }
                    }

                    semaphore.release();
                    return;
                }
                
                // In firmware mode a reply longer than one character is reported to listeners as a
                // timed-out request, and the timer is left running.
                if (event.getMessage().length() > 1) {
                    fireOnRequestTimedOut();
                    semaphore.release();
                    return;
                }
                
                // Otherwise only a reply starting with 0x11 counts as an acknowledgement; an empty
                // or different reply is ignored while the timer keeps running.
                if (event.getMessage().indexOf(0x11) != 0) {
                    semaphore.release();
                    return;
                }
                
                // The index is reported before it advances, so listeners see 0 for the first
                // frame.
                fireOnFirmwareFrameSent(firmwareFrameIndex);
                firmwareFrameIndex++;
                request.setActive(false);
                timer.stopTimer();
                // Example: with 3 frames, the acknowledgement of frame 2 moves the index to 3 and
                // ends the upload with code 0.
                if (firmwareFrameIndex >= firmware.size()) {
                    updatingFirmware = false;
                    fireOnFirmwareUploaded(0);
                    semaphore.release();
                    return;
                } else {
                    // The attempt counter is reset and the next frame is sent after a 150 ms
                    // pause, on this listener thread while it still holds its permit.
                    firmwareAttemptCount = 0;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException ix) {
                        logger.warn("", ix);
                    }
                    sendFirmwareFrame(firmware.get(firmwareFrameIndex));
                }
                semaphore.release();
            }
        });

        timer = new RequestTimeOutTimer();
        timer.addTimeOutTimerListener( new RequestTimeOutTimerListener() {
            @Override
            public void onTimer(EventObject event) {
                // A timeout after the port has closed just ends the request, without any event.
                if( !comPort.getIsConnected() ) {
                    request.setActive(false);                    
                    return;
                }
                
                // In firmware mode a timeout stops the timer, ends the request and reports the
                // upload with error code 1.
                if (updatingFirmware) {
                    timer.stopTimer();
                    if (++firmwareAttemptCount > 0) {
                        request.setActive(false);
                        logger.warn("Request timed out while firmware were refreshing");
                        fireOnFirmwareUploaded(1);
                    } else {
                        if (firmwareFrameIndex >= firmware.size()) {
                            updatingFirmware = false;
                            fireOnFirmwareUploaded(0);
                            logger.info("Bootloader completed");
                        } else {
                            sendFirmwareFrame(firmware.get(firmwareFrameIndex));
                        }
                    }
                    return;
                }
    
                // Ordinary requests are resent through sendBytes until nextAttempt refuses; then
                // listeners get onRequestTimedOut.
                if (request.nextAttempt()) {
                    sendBytes();
                } else {
                    logger.info("Request timed out");
                    request.setActive(false);
                    fireOnRequestTimedOut();
                }
            }
        });
    }
    
    public void addSensorListener(SensorListener listener) {
        listeners.add(listener);
    }
    
    public void closePort() {
        // Ending the request and stopping the timer first means no later tick resends and any data
        // that still arrives is dropped.
        request.setActive(false);
        this.timer.stopTimer();
        comPort.closePort();
    }
    
    public boolean openPort(String portName, BaudRate baudRate) {
        logger.info("Open port = " + portName + ", baudRate = " + baudRate.getValue());

        // Bytes buffered from a previous session are discarded before the port opens.
        decoder.clearBuffer();
        try {
            // Each failure type is logged, reported through onInitError and returns false; success
            // fires no listener event.
            comPort.OpenPort(portName, baudRate.getValue());
        } catch (NoSuchPortException ex) {
            logger.info("Can't open port " + portName + ": ", ex);
            fireOnInitError();
            return false;
        } catch (PortInUseException ex) {
            logger.info("Can't open port " + portName + ": ", ex);
            fireOnInitError();
            return false;
        } catch (UnsupportedCommOperationException ex) {
            logger.info("Can't open port " + portName + ": ", ex);
            fireOnInitError();
            return false;
        } catch (IOException ex) {
            logger.info("Can't open port " + portName + ": ", ex);
            fireOnInitError();
            return false;
        } catch (TooManyListenersException ex) {
            logger.info("Can't open port " + portName + ": ", ex);
            fireOnInitError();
            return false;
        }

        logger.info("Port " + portName + " opened: BaudRate = " + baudRate.getValue());
        return true;
    }
    
    public void sendMessage(BasicMessage message) {
        // Leaves firmware mode, and init resets the retry count and replaces the pending message
        // before the first send.
        updatingFirmware = false;
        request.init(message);
        sendBytes();
    }
    
    private void sendBytes() {
        // Without a connection the request is ended with no listener event.
        if( !comPort.getIsConnected() ) {
            logger.warn("Not connected");
            request.setActive(false);
            return;
        }

        // Failing to get a permit is reported to listeners as an init error.
        if (!semaphore.tryAcquire()) {
            logger.warn("Can't acquire a semaphore");
            request.setActive(false);
            fireOnInitError();
            return;
        }

        // Drops data buffered by the decoder from earlier exchanges before this reply can arrive.
        decoder.clearBuffer();

        try {
            // The timer is stopped before writing and restarted with a fresh 1000 ms interval
            // afterwards, so each resend gets a full wait. active is set only once the write has
            // succeeded.
            timer.stopTimer();
            comPort.SendBytes(request.getBytes());
            logger.info("WRITE(" + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + "):" + getHexDump(request.getBytes()));
            request.setActive(true);
            timer.setInterval(requestTimeOut);
            timer.startTimer();
        } catch (IOException ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
            return;
        } catch (Exception ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
            return;
        } finally {
            // The permit is returned on every path taken after it was acquired, including the
            // returns inside the catch blocks.
            semaphore.release();
        }
    }

    private void sendFirmwareFrame(String frame) {
        if( !comPort.getIsConnected() ) {
            request.setActive(false);
            return;
        }

        if (!semaphore.tryAcquire()) {
            logger.warn("Can't acquire a semaphore");
            request.setActive(false);
            fireOnInitError();
            return;
        }

        // Firmware mode is set before sending, so the acknowledgement goes to the firmware branch
        // of onDataReceived.
        updatingFirmware = true;
        request.setActive(false);
        decoder.clearBuffer();

        // Each char holds one byte value from loadFirmware (0 to 255), so the narrowing cast keeps
        // its low eight bits intact.
        byte[] buffer = new byte[frame.length()];
        for (int i = 0; i < frame.length(); i++) {
            buffer[i] = (byte) frame.charAt(i);
        }

        try {
            timer.stopTimer();
            // Unlike sendBytes, active is set before the write, and the wait is firmwareTimeOut.
            request.setActive(true);
            comPort.SendBytes(buffer);
            logger.info("WRITE: " + getHexDump(buffer));
            timer.setInterval(firmwareTimeOut);
            timer.startTimer();
        } catch (IOException ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
            return;
        } catch (Exception ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
            return;
        } finally {
            semaphore.release();
        }
    }
        
    public void updateFirmware() {
        // With no frames loaded, the upload is reported as finished with code 0 and nothing is
        // sent.
        firmwareFrameIndex = 0;
        request.setActive(false);
        timer.stopTimer();
        if (firmwareFrameIndex >= firmware.size()) {
            updatingFirmware = false;
            fireOnFirmwareUploaded(0);
        } else {
            firmwareAttemptCount = 0;
            sendFirmwareFrame(firmware.get(firmwareFrameIndex));
        }
    }
        
    public boolean loadFirmware(String hex) {
        int frameLength;        
        int hexLength = hex.length();
        // The string must be non-empty and of even length, two hex digits per byte. A non-hex pair
        // also rejects it, before the stored frames are touched.
        if (hexLength <= 0) {
            return false;
        }
        
        if (hexLength % 2 > 0) {
            return false;
        }

        int dataLength = hexLength / 2;
        char[] data = new char[dataLength];
        int j = 0;
        for (int i = 0; i < dataLength * 2; i += 2) {
            try {
                // Example: the pair "A5" parses to 165 and is kept as a char.
                data[j] = (char) Integer.parseInt(("" + hex.charAt(i) + hex.charAt(i + 1)), 16);
                j++;
            } catch (NumberFormatException ex) {
                return false;
            }
        }

        int offset = 0;
        // From here the old frames are gone, so a rejected frame leaves only the frames parsed
        // before it in the list.
        firmware.clear();
        // Example: the bytes 00 03 AA BB CC give a length of 3 + 2 = 5, which is one frame holding
        // all five bytes, header included.
        while (offset < dataLength) {
            char[] frameData;
            try {
                // each frame starts with a big-endian 16-bit length that excludes the 2 length bytes
                frameLength = (data[offset] << 8 | data[offset + 1]) + 2;
                frameData = new char[frameLength];
                // A length header, or a length, that reaches past the end of the data throws, and
                // the whole load is rejected.
                System.arraycopy(data, offset, frameData, 0, frameLength);
            } catch (ArrayIndexOutOfBoundsException ex) {
                return false;
            }
            offset += frameLength;            
            firmware.add(String.copyValueOf(frameData));
        }
        
        return true;
    }
    
    public int getFirmwareFramesCount() {
        return firmware.size();
    }

    private String getHexDump(String data) {
        String strRet = "";
        for (int i = 0; i < data.length(); i++) {
            // Each char becomes two uppercase hex digits and a space, so "A" yields "41 ".
            strRet += String.format("%02X ", (int) data.charAt(i));
        }
        return strRet;
    }

    private String getHexDump(byte[] data) {
        String strRet = "";
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into "FF " instead of a
            // sign-extended value.
            strRet += String.format("%02X ", data[i] & 0xFF);
        }
        return strRet;
    }
    
    /**
     * Listeners are called synchronously in the order they were added, each with a new EventObject
     * whose source is this handler.
     */
    protected void fireOnRequestTimedOut() {
        EventObject event = new EventObject(this);
        Iterator<SensorListener> it = listeners.iterator();
        while( it.hasNext() ) {
            it.next().onRequestTimedOut(event);
        }
    }
 
    protected void fireOnInitError() {
        EventObject event = new EventObject(this);
        Iterator<SensorListener> it = listeners.iterator();
        while( it.hasNext() ) {
            it.next().onInitError(event);
        }
    }
 
    protected void fireOnResponseReceived( BasicMessage message ) {
        EventObject event = new EventObject(this);
        Iterator<SensorListener> it = listeners.iterator();
        
        while( it.hasNext() ) {
            it.next().onResponseReceived(event, message);
        }
    }

    /**
     * errCode 0 marks a finished upload; 1 is passed when a frame is not acknowledged in time.
     */
    protected void fireOnFirmwareUploaded( int errCode ) {
        EventObject event = new EventObject(this);
        Iterator<SensorListener> it = listeners.iterator();

        while( it.hasNext() ) {
            it.next().onFirmwareUploaded(event, errCode);
        }
    }

    /**
     * frame is the zero-based index of the acknowledged frame.
     */
    protected void fireOnFirmwareFrameSent( int frame ) {
        EventObject event = new EventObject(this);
        Iterator<SensorListener> it = listeners.iterator();

        while( it.hasNext() ) {
            it.next().onFirmwareFrameSent(event, frame);
        }
    }
}
