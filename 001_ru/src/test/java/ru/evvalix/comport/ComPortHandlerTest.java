/*
 * Checks ComPortHandler against a local TCP server that the javax.comm.ports property maps to a
 * port name, with the test acting as the device at the socket's other end. One test sends bytes
 * and expects the reply to come back as text through the listener. The other checks that after a
 * refused setting the port is free to open again.
 */
package ru.evvalix.comport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.comm.UnsupportedCommOperationException;

import org.junit.Test;

public class ComPortHandlerTest {

    @Test
    public void bytesGoOutAndRepliesComeBackAsText() throws Exception {
        // Port 0 lets the system pick a free port, which the mapping then names.
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("javax.comm.ports", "COM7=localhost:" + server.getLocalPort());
            ComPortHandler handler = new ComPortHandler();
            LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
            handler.addComPortHandlerListener(evt -> received.add(evt.getMessage()));

            handler.OpenPort("COM7", 19200);
            try (Socket device = server.accept()) {
                handler.SendBytes(new byte[] {0x31, (byte) 0xFF, 0x06});
                byte[] request = new byte[3];
                InputStream in = device.getInputStream();
                // Each single-byte read blocks until that byte arrives, so all three are collected
                // whatever way the write is split.
                for (int i = 0; i < 3; i++) {
                    request[i] = (byte) in.read();
                }
                assertArrayEquals(new byte[] {0x31, (byte) 0xFF, 0x06}, request);

                device.getOutputStream().write(new byte[] {'>', (byte) 0xC8});
                String text = "";
                // A reply may arrive in more than one event, so text is gathered until two chars
                // are in; a poll that times out returns null, which appends "null", ends the loop
                // and makes the assert fail instead of hanging.
                while (text.length() < 2) {
                    text += received.poll(5, TimeUnit.SECONDS);
                }
                assertEquals(">\u00C8", text);
                assertEquals(19200, handler.getBaudRate());
            } finally {
                handler.closePort();
                System.clearProperty("javax.comm.ports");
            }
        }
    }

    @Test
    public void aPortThatRefusesItsSettingsIsReleased() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("javax.comm.ports", "COM7=localhost:" + server.getLocalPort());
            ComPortHandler handler = new ComPortHandler();
            try {
                // OpenPort must throw UnsupportedCommOperationException for a baud rate of 0.
                handler.OpenPort("COM7", 0);
                fail("a baud rate of 0 is refused");
            } catch (UnsupportedCommOperationException e) {
                // the port is closed again
            }
            try {
                // Opening the same port again can only succeed if the failed attempt released it.
                handler.OpenPort("COM7", 19200);
                assertTrue(handler.getIsConnected());
            } finally {
                handler.closePort();
                System.clearProperty("javax.comm.ports");
            }
        }
    }
}
