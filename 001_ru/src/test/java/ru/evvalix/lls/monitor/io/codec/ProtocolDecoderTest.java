package ru.evvalix.lls.monitor.io.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import ru.evvalix.lls.monitor.io.CRC8;
import ru.evvalix.lls.monitor.io.messages.GetSensorDataMessage;

/**
 * The decoder's rule for a reply it cannot use: the frame is dropped, so the next reply is read.
 */
public class ProtocolDecoderTest {

    private static String reply(int operation, String data) {
        String frame = ">\u0001" + (char) operation + data;
        return frame + (char) CRC8.getCrc4String(frame);
    }

    private static void nextReplyIsRead(ProtocolDecoder decoder) {
        GetSensorDataMessage level = (GetSensorDataMessage) decoder.decodeBuffer(reply(0x06, "\u0014\u0034\u0012\u0000\u0001"), null);
        assertEquals(0x1234, level.getLevelCode());
    }

    @Test
    public void aFrameThatCannotBeDecodedIsDropped() {
        ProtocolDecoder decoder = new ProtocolDecoder(false);
        // an operation code the program does not know
        assertNull(decoder.decodeBuffer(">\u0001\u0077", null));
        nextReplyIsRead(decoder);
        // a corrupted byte
        String corrupted = reply(0x06, "\u0014\u0034\u0012\u0000\u0001").replace('\u0014', '\u0015');
        assertNull(decoder.decodeBuffer(corrupted, null));
        nextReplyIsRead(decoder);
        // a page the sensor does not have
        assertNull(decoder.decodeBuffer(reply(0x23, "\u0009" + "\u0000".repeat(64)), null));
        nextReplyIsRead(decoder);
    }
}
