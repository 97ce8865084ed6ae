/*
 * Sends requests and firmware frames through a serial port and reports the outcome to
 * SensorListener objects. sendMessage puts the message in the single RequestParameters and sends
 * it. The port's receive callback then decodes the reply, and the timer callback resends on
 * timeout, up to three sends in all, before reporting that the request timed out. updateFirmware
 * runs a separate mode: after each frame is acknowledged with a single 0x11 byte, the next one is
 * sent. Any frame timeout ends the upload with result 1, and a complete upload gives result 0.
 * Both paths share the request, the timer, the decoder and a semaphore.
 */
package ru.evvalix.llsaf.monitor.handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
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
import ru.evvalix.llsaf.monitor.io.codec.ProtocolDecoder;
import ru.evvalix.lls.monitor.io.messages.BasicMessage;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;
import ru.evvalix.lls.monitor.util.LoggerFactory;

public class SensorHandler {

    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Timer interval for ordinary requests; firmware frames use firmwareTimeOut.
     */
    private final int requestTimeOut = 1000;
    private ComPortHandler comPort;
    private RequestTimeOutTimer timer;
    private ProtocolDecoder decoder;
    /**
     * Fair semaphore that every send and every reply handling take a permit from. With 100
     * permits, a send made inside the receive callback can still take one while that callback
     * holds its own.
     */
    private Semaphore semaphore;
    /**
     * The single request in progress; sendMessage replaces its message, so a new send drops any
     * reply still expected for the old one.
     */
    private RequestParameters request;
    /**
     * Frames made by loadFirmware, each a string whose chars hold byte values 0 to 255.
     */
    private ArrayList<String> firmware = new ArrayList<String>();
    /**
     * Index of the frame awaiting acknowledgement; it advances only when a frame is acknowledged.
     */
    private int firmwareFrameIndex = 0;
    private int firmwareAttemptCount = 0;
    private int firmwareTimeOut = 5000;
    /**
     * Chooses how the receive and timer callbacks treat events: frame acknowledgements or decoded
     * replies.
     */
    private boolean updatingFirmware = false;
    private ArrayList<SensorListener> listeners = new ArrayList<SensorListener>();

    public void addSensorListener(SensorListener listener) {
        listeners.add(listener);
    }

    public SensorHandler() {
        super();
        request = new RequestParameters(new GetSensorDataMessage());
        semaphore = new Semaphore(100, true);
        decoder = new ProtocolDecoder(false);
        // Configuring com port
        comPort = new ComPortHandler();
        comPort.addComPortHandlerListener(new ComPortHandlerListener() {

            public void onDataReceived(ComPortHandlerEvent event) {

                logger.info("READ("
                        + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())
                        + "):" + getHexDump(event.getMessage()));

                // Bytes that arrive while no request is active are only logged.
                if (!request.isActive()) {
                    logger.info("Request is not active");
                    return;
                }
                if (!semaphore.tryAcquire()) {
                    logger.warn("Can't acquire the semaphore");
                    return;
                }
                // In firmware mode a reply longer than one char is reported as a request timeout,
                // while a single char other than 0x11 is ignored. In both cases the frame timer
                // keeps running.
                if (!updatingFirmware) {
                    //// Normal reading from sensor
                    BasicMessage msg = decoder.decodeBuffer(event.getMessage(), request.getPageNumber());

                    // A null result fires nothing and leaves the request active, so the timer can
                    // still resend it.
                    if (msg != null) {
                        logger.info("Message received: "
                                + msg.toString());

                        // A reply of another operation type leaves the request waiting.
                        if (msg.getOperationType() != request.getOperationType()) {
                            logger.warn("Unexpected message: "
                                    + msg.toString());
                        } else {
                            // The request is closed before listeners run, so a listener that calls
                            // sendMessage is not turned inactive afterwards.
                            request.setActive(false);
                            timer.stopTimer();
                            fireOnResponseReceived(msg);
                        }
                    }
                    semaphore.release();
                    return;
                } else {
                    //// Updating firmware
                    // Checking responce
                    if (event.getMessage().length() > 1) {
                        // Not ACK
                        fireOnRequestTimedOut();
                        semaphore.release();
                        return;
                    } else {
                        // ACK (0x11 is expected)
                        if (event.getMessage().indexOf('\u0011') != 0) {
                            semaphore.release();
                            return;
                        }
                    }
                    // Reports the index of the frame just acknowledged, before it advances:
                    // acknowledging frame 0 fires 0.
                    fireOnFirmwareFrameSent(firmwareFrameIndex);
                    // Responce recieved normally
                    firmwareFrameIndex++;
                    request.setActive(false);
                    timer.stopTimer();

                    // After the last frame is acknowledged, firmware mode ends and result 0 is
                    // reported.
                    if (firmwareFrameIndex >= firmware.size()) {
                        updatingFirmware = false;
                        fireOnFirmwareUploaded(0);
                        semaphore.release();
                        return;
                    } else {
                        firmwareAttemptCount = 0;
                        try {
                            // Waits 150 before the next frame, blocking the thread that delivered
                            // this event.
                            Thread.sleep(150);
                        } catch (InterruptedException ex) {
                            logger.warn("", ex);
                        }
                        // Sending the next frame takes a second permit while this callback still
                        // holds one.
                        sendFirmwareFrame(firmware.get(firmwareFrameIndex));
                    }

                }
                semaphore.release();
            }
        });


        // Configuring timer
        timer = new RequestTimeOutTimer();
        timer.addTimeOutTimerListener(new RequestTimeOutTimerListener() {

            public void onTimer(EventObject eo) {
                // Deactivate the request on disconnect
                if (!comPort.getIsConnected()) {
                    request.setActive(false);
                    return;
                }

                if (updatingFirmware) {
                    timer.stopTimer();
                    firmwareAttemptCount++;
                    // firmwareAttemptCount has just been incremented, so this branch always runs: any
                    // frame timeout aborts the upload with result 1.
                    if (firmwareAttemptCount > 0) {
                        request.setActive(false);
                        // Abort the frame upload and report an error
                        logger.warn("Request timed out while firmware were refreshing");
                        fireOnFirmwareUploaded(1);
                    } else {
                        if (firmwareFrameIndex >= firmware.size()) {
                            updatingFirmware = false;
                            fireOnFirmwareUploaded(0);
                            logger.info("Bootloader completed");
                            return;
                        }
                        sendFirmwareFrame(firmware.get(firmwareFrameIndex));
                    }
                    return;
                }
                // Try again to send request to device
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

    /**
     * Deactivating first and stopping the timer stops any further resends before the port closes.
     */
    public void closePort() {
        request.setActive(false);
        timer.stopTimer();
        comPort.closePort();
    }

    public boolean openPort(String port, BaudRate baudRate) {
        logger.info("Open port = " + port + ", baudRate = " + baudRate.getValue());
        // Dropping buffered bytes first keeps data from an earlier session out of the first reply.
        decoder.clearBuffer();
        try {
            // Each of the five exception types below is logged, reported through onInitError and
            // gives false.
            comPort.OpenPort(port, baudRate.getValue());
        } catch (NoSuchPortException ex) {
            logger.info("Can't open port " + port + ": ", ex);
            fireOnInitError();
            return false;
        } catch (PortInUseException ex) {
            logger.info("Can't open port " + port + ": ", ex);
            fireOnInitError();
            return false;
        } catch (UnsupportedCommOperationException ex) {
            logger.info("Can't open port " + port + ": ", ex);
            fireOnInitError();
            return false;
        } catch (IOException ex) {
            logger.info("Can't open port " + port + ": ", ex);
            fireOnInitError();
            return false;
        } catch (TooManyListenersException ex) {
            logger.info("Can't open port " + port + ": ", ex);
            fireOnInitError();
            return false;
        }
        logger.info("Port " + port + " opened: BaudRate = " + baudRate.getValue());
        return true;
    }

    public void sendMessage(BasicMessage msg) {
        // Leaves firmware mode, so replies are decoded again, and resets the resend count for the
        // new message.
        updatingFirmware = false;
        request.init(msg);
        sendBytes();
    }

    private void sendBytes() {
        if (!comPort.getIsConnected()) {
            logger.warn("Not connected");
            request.setActive(false);
            return;
        }
        // Failing to get a permit counts as an init error, and the request is not sent.
        if (!semaphore.tryAcquire()) {
            logger.warn("Can't acquire a semaphore");
            request.setActive(false);
            fireOnInitError();
            return;
        }

        // Clears partial input so that only bytes arriving after this send are decoded as the
        // reply.
        decoder.clearBuffer();
        try {
            // The timer restarts for each send, so a resend gets a full interval of its own.
            timer.stopTimer();
            comPort.SendBytes(request.getBytes());

            logger.info("WRITE("
                    + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())
                    + "):" + getHexDump(request.getBytes()));

            // The request becomes active only after the bytes have gone out, and any exception
            // from the send leaves it inactive.
            request.setActive(true);
            timer.setInterval(requestTimeOut);
            timer.startTimer();
        } catch (IOException ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
        } catch (Exception ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
        } finally {
            semaphore.release();
        }
    }

    private void sendFirmwareFrame(String message) {
        if (!comPort.getIsConnected()) {
            request.setActive(false);
            return;
        }
        if (!semaphore.tryAcquire()) {
            logger.warn("Can't acquire a semaphore");
            request.setActive(false);
            fireOnInitError();
            return;
        }
        updatingFirmware = true;
        request.setActive(false);
        decoder.clearBuffer();
        // Each char becomes one byte by keeping its low 8 bits, which holds the 0 to 255 values
        // loadFirmware stores.
        byte[] bytes = new byte[message.length()];
        for (int i = 0; i < message.length(); i++) {
            bytes[i] = (byte) message.charAt(i);
        }
        try {
            timer.stopTimer();
            request.setActive(true);
            comPort.SendBytes(bytes);
            logger.info("WRITE: " + getHexDump(bytes));
            // A frame gets the longer firmware interval, and its timeout is handled in the
            // firmware branch of onTimer.
            timer.setInterval(firmwareTimeOut);
            timer.startTimer();
        } catch (IOException ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
        } catch (Exception ex) {
            request.setActive(false);
            logger.warn("Can't send bytes: ", ex);
            fireOnInitError();
        } finally {
            semaphore.release();
        }
    }

    public void updateFirmware() {
        firmwareFrameIndex = 0;
        request.setActive(false);
        timer.stopTimer();

        // With no frames loaded, the upload is reported as finished with result 0 at once.
        if (firmwareFrameIndex >= firmware.size()) {
            updatingFirmware = false;
            fireOnFirmwareUploaded(0);
        } else {
            firmwareAttemptCount = 0;
            sendFirmwareFrame(firmware.get(firmwareFrameIndex));
        }
    }

    /**
     * Returns false for an empty string, an odd length or a pair that is not hex. Each pair
     * becomes one char, so "0A" gives 10.
     */
    public boolean loadFirmware(String hex) {

        int i = 0;
        char[] bytes;
        // 2 hex chars = 1byte
        int charCount = hex.length();
        if (charCount <= 0) {
            return false;
        }
        if (charCount % 2 > 0) {
            return false;
        }
        bytes = new char[charCount / 2];
        // From hex to bytes
        try {
            for (int cnt = 0; cnt < charCount; cnt += 2) {
                bytes[i++] = (char) Integer.parseInt("" + hex.charAt(cnt) + hex.charAt(cnt + 1), 16);
            }
        } catch (NumberFormatException ex) {
            return false;
        }

        // bytes -> frames
        firmware.clear();

        for (int offset = 0; offset < bytes.length;) {
            int frameLength;
            char[] frame;
            try {
                // The first two bytes of a frame give, big-endian, the length of the rest: 00 03
                // AA BB CC gives frameLength 5, and the next frame starts at offset 5.
                frameLength = ((bytes[offset] << 8) | bytes[offset + 1]) + 2;

                // Preparing frame
                frame = new char[frameLength];
                System.arraycopy(bytes, offset, frame, 0, frameLength);
            } catch (ArrayIndexOutOfBoundsException ex) {
                return false;
            }
            firmware.add(String.copyValueOf(frame));
            // Moving to next frame
            offset += frameLength;
        }
        return true;
    }

    public int getFirmwareFramesCount() {
        return firmware.size();
    }

    private String getHexDump(String s) {
        String res = "";
        for (int cnt = 0; cnt < s.length(); cnt++) {
            // Each char is printed as two upper-case hex digits and a space: 'A' gives "41 ".
            res += String.format("%02X ", (int) s.charAt(cnt));
        }
        return res;
    }

    private String getHexDump(byte[] b) {
        String res = "";
        for (int cnt = 0; cnt < b.length; cnt++) {
            // The mask keeps negative bytes to two digits: byte -2 prints as FE rather than
            // FFFFFFFE.
            res += String.format("%02X ", 0xFF & b[cnt]);
        }
        return res;
    }

    // Event firers
    protected void fireOnRequestTimedOut() {
        EventObject eo = new EventObject(this);
        for (SensorListener listener : listeners) {
            listener.onRequestTimedOut(eo);
        }
    }

    protected void fireOnInitError() {
        EventObject eo = new EventObject(this);
        for (SensorListener listener : listeners) {
            listener.onInitError(eo);
        }
    }

    protected void fireOnResponseReceived(BasicMessage msg) {
        EventObject eo = new EventObject(this);
        for (SensorListener listener : listeners) {
            listener.onResponseReceived(eo, msg);
        }
    }

    protected void fireOnFirmwareUploaded(int result) {
        EventObject eo = new EventObject(this);
        for (SensorListener listener : listeners) {
            listener.onFirmwareUploaded(eo, result);
        }
    }

    protected void fireOnFirmwareFrameSent(int frameNumber) {
        EventObject eo = new EventObject(this);
        for (SensorListener listener : listeners) {
            listener.onFirmwareFrameSent(eo, frameNumber);
        }
    }
}
