package ru.evvalix.llsaf.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.messages.pages.PageData;

/**
 * One 64-byte page written as it is, one char a byte: a page of firmware, or page 0's passport.
 */
public class FirmwarePageData extends PageData {

    private byte[] bytes;

    public FirmwarePageData(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean parseData(String data) {
        // The page is as long as the data given; no 64-char length is enforced.
        bytes = new byte[data.length()];
        for (int i = 0; i < bytes.length; i++) {
            // Only the low 8 bits of each char are kept.
            bytes[i] = (byte) data.charAt(i);
        }
        return true;
    }

    @Override
    public String writeData() {
        char[] data = new char[bytes.length];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension, so byte -1 becomes char 255, not 0xFFFF.
            data[i] = (char) (bytes[i] & 0xFF);
        }
        return String.copyValueOf(data);
    }
}
