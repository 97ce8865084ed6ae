/*
 * Checks page 3 through the program's own codec without a sensor. A page-3 write request built by
 * SetPageDataMessage is turned into the reply a sensor would give to a read of that page.
 * ProtocolDecoder then decodes that reply, and the test compares the fields and the page CRC. The
 * second test corrupts one data bit to show the page check catches it.
 */
package ru.evvalix.llsaf.monitor.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.evvalix.lls.monitor.io.BaudRate;
import ru.evvalix.lls.monitor.io.CRC8;
import ru.evvalix.llsaf.monitor.io.codec.ProtocolDecoder;
import ru.evvalix.llsaf.monitor.io.messages.SetPageDataMessage;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page3Data;
import ru.evvalix.llsaf.monitor.io.messages.pages.Page3DataMessage;

public class Page3RoundTripTest {

    /** The sensor's reply to a read of the page that the request wrote, built from its bytes. */
    private static String replyTo(byte[] request) {
        StringBuilder reply = new StringBuilder(">\u00FF\u0023");
        // This copies the page number and the 64 page bytes. It drops the request's '1', address,
        // operation and trailing CRC.
        for (int i = 3; i < request.length - 1; i++) {
            reply.append((char) (request[i] & 0xFF));
        }
        // The reply gets a fresh frame CRC, so the decoder accepts the frame and only the page's
        // own CRC is left to judge.
        return reply.append((char) CRC8.getCrc4String(reply.toString())).toString();
    }

    private static Page3Data written() {
        Page3Data page = new Page3Data();
        page.setNetworkAddress(17);
        page.setBaudRate(BaudRate.BR9600);
        page.setOutputSignalType(OutputSignalType.FREQUENCY_PULLUP);
        page.setFilterLength(20);
        page.setEmissionsCount(5);
        page.setDivKoef(32);
        page.setCnt1(123456);
        page.setCnt2(654321);
        page.setMinVoltageKoef(100);
        page.setMaxVoltageKoef(4000);
        page.setMinFrequency(30);
        page.setMaxFrequency(1900);
        page.setFirmwareCrc(0xBEEF);
        return page;
    }

    @Test
    public void writtenPage3ReadsBackWithItsCrc() {
        byte[] request = new SetPageDataMessage(3, written()).getBytes();
        // The request holds start, address, operation, page number, 64 page bytes and a CRC: 69
        // bytes.
        assertEquals(1 + 1 + 1 + 1 + 64 + 1, request.length);

        Page3DataMessage message = (Page3DataMessage) new ProtocolDecoder(false).decodeBuffer(replyTo(request), -1);
        Page3Data read = message.getPageData();

        // The page bytes reach the decoder unchanged, so this shows the CRC written by
        // SetPageDataMessage is the one Page3Data checks.
        assertTrue(read.checkCRC());
        assertEquals(17, read.getNetworkAddress());
        assertEquals(BaudRate.BR9600, read.getBaudRate());
        assertEquals(OutputSignalType.FREQUENCY_PULLUP, read.getOutputSignalType());
        assertEquals(5, read.getEmissionsCount());
        assertEquals(123456, read.getCnt1());
        assertEquals(654321, read.getCnt2());
        assertEquals(4000, read.getMaxVoltageKoef());
        assertEquals(1900, read.getMaxFrequency());
        assertEquals(0xBEEF, read.getFirmwareCrc());
    }

    @Test
    public void page3WithABadCrcIsRefused() {
        byte[] request = new SetPageDataMessage(3, written()).getBytes();
        // Index 4 is the first page byte, so this flips the lowest bit of page byte 6. replyTo
        // still frames the reply correctly, and only the page CRC fails.
        request[4 + 6] ^= 0x01;

        Page3DataMessage message = (Page3DataMessage) new ProtocolDecoder(false).decodeBuffer(replyTo(request), -1);

        assertFalse(message.getPageData().checkCRC());
    }
}
