/*
 * Computes an 8-bit checksum over a string, one char at a time. getCrc folds a char into the
 * running value by XOR-ing in one fixed constant for each set bit, and getCrc4String starts from
 * 0.
 */
package ru.evvalix.lls.monitor.io;

public class CRC8 {
    private static int getCrc(int data, int crc) {
        int curByte = data ^ crc;
        // Only bits 0..7 of curByte are tested, so higher char bits are ignored and the result
        // stays within 0..255.
        crc = 0;
        if ((curByte & 0x01) > 0) crc ^= 0x5E;
        if ((curByte & 0x02) > 0) crc ^= 0xBC;
        if ((curByte & 0x04) > 0) crc ^= 0x61;
        if ((curByte & 0x08) > 0) crc ^= 0xC2;
        if ((curByte & 0x10) > 0) crc ^= 0x9D;
        if ((curByte & 0x20) > 0) crc ^= 0x23;
        if ((curByte & 0x40) > 0) crc ^= 0x46;
        if ((curByte & 0x80) > 0) crc ^= 0x8C;
        return crc;
    }

    public static int getCrc4String(String str) {
        // An empty string gives 0.
        int crc = 0;
        for (int i = 0; i < str.length(); i++) {
            crc = getCrc(str.charAt(i), crc);
        }
        return (crc);
    }
}
