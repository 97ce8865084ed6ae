/*
 * Holds the sensor parameters, replaced by parseData from a string of at least SIZE chars and
 * turned back by writeData into a string of exactly SIZE chars. Both directions share the
 * little-endian helpers value and put, so each field's offset and width must agree between
 * parseData and writeData. A CRC mismatch does not stop the parse; it is only recorded for
 * checkCRC. Setters just store, and widths are enforced only when writeData cuts values to bytes.
 */
package ru.evvalix.llsaf.monitor.io.messages.pages;

import ru.evvalix.lls.monitor.io.BaudRate;
import ru.evvalix.lls.monitor.io.CRC8;
import ru.evvalix.lls.monitor.io.messages.pages.PageData;
import ru.evvalix.llsaf.monitor.io.OutputSignalType;

/**
 * Page 3 of the analog sensor, its parameters. This class alone reads and writes the layout, one
 * char a byte, values of several bytes low byte first:
 *
 * <pre>
 *  0     network address            12..13 minimum voltage coefficient (0..4095 is 0..20 V)
 *  1     baud rate code             14..15 maximum voltage coefficient
 *  2     output signal type code    16..17 current voltage coefficient
 *  3     filter length              18..19 minimum frequency, Hz
 *  4     emissions count            20..21 maximum frequency, Hz
 *  5     division coefficient       22..23 current frequency, Hz
 *  6..8  Cnt1 (empty tank count)    24..25 firmware CRC
 *  9..11 Cnt2 (full tank count)     26..62 zero
 *                                   63     CRC8 of chars 0..62
 * </pre>
 *
 * Page 2 holds the same fields in chars 0..25 (see Page2Data).
 */
public class Page3Data extends PageData {

    /**
     * Minimum length parseData accepts and exact length writeData builds; a shorter string is
     * refused before any field changes.
     */
    public static final int SIZE = 64;
    /**
     * Also the count of chars the CRC covers, since both the check and writeData hash chars up to,
     * not including, this index.
     */
    public static final int CRC_POSITION = 63;

    /**
     * These defaults stay until a parse succeeds, so writeData on a fresh object renders them.
     */
    private int networkAddress = 255;
    private BaudRate baudRate = BaudRate.BR19200;
    private OutputSignalType outputSignalType = OutputSignalType.ANALOG;
    private int filterLength = 0;
    private int emissionsCount = 0;
    private int divKoef = 64;
    private long cnt1 = 0;
    private long cnt2 = 0;
    private int minVoltageKoef = 0;
    private int maxVoltageKoef = 4095;
    private int currentVoltageKoef = 0;
    private int minFrequency = 30;
    private int maxFrequency = 2000;
    private int currentFrequency = 0;
    private int firmwareCrc = 0;
    /**
     * Starts true, so checkCRC reports true for an object never parsed.
     */
    private boolean crcValid = true;

    /**
     * Builds an int from length chars, low byte first, each masked to 8 bits; chars 0x34 then 0x12
     * give 0x1234, which is 4660. Every call uses at most 3 bytes, so the result never goes
     * negative.
     */
    private static int value(String data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value |= (data.charAt(offset + i) & 0xFF) << (8 * i);
        }
        return value;
    }

    /**
     * Writes the low length bytes of value, low byte first, dropping higher bytes: a cnt1 of
     * 0x1234567 with length 3 becomes 0x67, 0x45, 0x23, losing the 0x01.
     */
    private static void put(char[] data, int offset, int length, long value) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (char) ((value >>> (8 * i)) & 0xFF);
        }
    }

    /**
     * Reads the fields from chars 0..25 and checks the CRC in char 63; an unknown baud rate or
     * output type code reads as null.
     */
    @Override
    public boolean parseData(String data) {
        // A short string returns false with every field and crcValid untouched; chars past index
        // 63 are ignored.
        if (data.length() < SIZE) {
            return false;
        }

        networkAddress = value(data, 0, 1);
        baudRate = BaudRate.lookup(value(data, 1, 1));
        outputSignalType = OutputSignalType.lookup(value(data, 2, 1));
        filterLength = value(data, 3, 1);
        emissionsCount = value(data, 4, 1);
        divKoef = value(data, 5, 1);
        cnt1 = value(data, 6, 3);
        cnt2 = value(data, 9, 3);
        minVoltageKoef = value(data, 12, 2);
        maxVoltageKoef = value(data, 14, 2);
        currentVoltageKoef = value(data, 16, 2);
        minFrequency = value(data, 18, 2);
        maxFrequency = value(data, 20, 2);
        currentFrequency = value(data, 22, 2);
        firmwareCrc = value(data, 24, 2);
        // A mismatch still returns true with the fields kept; only checkCRC reports it. Masking
        // the stored char compares just its low byte.
        crcValid = CRC8.getCrc4String(data.substring(0, CRC_POSITION)) == (data.charAt(CRC_POSITION) & 0xFF);
        return true;
    }

    @Override
    public String writeData() {
        // A new char array is all zero, which supplies chars 26..62 without explicit writes.
        char[] data = new char[SIZE];

        put(data, 0, 1, networkAddress);
        // baudRate and outputSignalType must be non-null here, since getCode is called on both.
        put(data, 1, 1, baudRate.getCode());
        put(data, 2, 1, outputSignalType.getCode());
        put(data, 3, 1, filterLength);
        put(data, 4, 1, emissionsCount);
        put(data, 5, 1, divKoef);
        put(data, 6, 3, cnt1);
        put(data, 9, 3, cnt2);
        put(data, 12, 2, minVoltageKoef);
        put(data, 14, 2, maxVoltageKoef);
        put(data, 16, 2, currentVoltageKoef);
        put(data, 18, 2, minFrequency);
        put(data, 20, 2, maxFrequency);
        put(data, 22, 2, currentFrequency);
        put(data, 24, 2, firmwareCrc);
        // Must follow every put, since the checksum covers all chars before it, zero padding
        // included.
        data[CRC_POSITION] = (char) CRC8.getCrc4String(String.copyValueOf(data, 0, CRC_POSITION));

        // Always SIZE chars long, so it passes parseData's length check.
        return String.copyValueOf(data);
    }

    /**
     * False when the page read had a CRC that does not match its chars.
     */
    public boolean checkCRC() {
        // Reflects the last successful parse only; a refused short string and writeData leave it
        // unchanged.
        return crcValid;
    }

    public int getNetworkAddress() {
        return networkAddress;
    }

    /**
     * No range check: writeData keeps only the low byte, so 256 is written as 0.
     */
    public void setNetworkAddress(int networkAddress) {
        this.networkAddress = networkAddress;
    }

    public BaudRate getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(BaudRate baudRate) {
        this.baudRate = baudRate;
    }

    public OutputSignalType getOutputSignalType() {
        return outputSignalType;
    }

    public void setOutputSignalType(OutputSignalType outputSignalType) {
        this.outputSignalType = outputSignalType;
    }

    public int getFilterLength() {
        return filterLength;
    }

    public void setFilterLength(int filterLength) {
        this.filterLength = filterLength;
    }

    public int getEmissionsCount() {
        return emissionsCount;
    }

    public void setEmissionsCount(int emissionsCount) {
        this.emissionsCount = emissionsCount;
    }

    public int getDivKoef() {
        return divKoef;
    }

    public void setDivKoef(int divKoef) {
        this.divKoef = divKoef;
    }

    public long getCnt1() {
        return cnt1;
    }

    /**
     * Only the low three bytes are written, so values above 16777215 are cut.
     */
    public void setCnt1(long cnt1) {
        this.cnt1 = cnt1;
    }

    public long getCnt2() {
        return cnt2;
    }

    public void setCnt2(long cnt2) {
        this.cnt2 = cnt2;
    }

    public int getMinVoltageKoef() {
        return minVoltageKoef;
    }

    public void setMinVoltageKoef(int minVoltageKoef) {
        this.minVoltageKoef = minVoltageKoef;
    }

    public int getMaxVoltageKoef() {
        return maxVoltageKoef;
    }

    public void setMaxVoltageKoef(int maxVoltageKoef) {
        this.maxVoltageKoef = maxVoltageKoef;
    }

    public int getCurrentVoltageKoef() {
        return currentVoltageKoef;
    }

    public void setCurrentVoltageKoef(int currentVoltageKoef) {
        this.currentVoltageKoef = currentVoltageKoef;
    }

    public int getMinFrequency() {
        return minFrequency;
    }

    public void setMinFrequency(int minFrequency) {
        this.minFrequency = minFrequency;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public int getCurrentFrequency() {
        return currentFrequency;
    }

    public void setCurrentFrequency(int currentFrequency) {
        this.currentFrequency = currentFrequency;
    }

    public int getFirmwareCrc() {
        return firmwareCrc;
    }

    public void setFirmwareCrc(int firmwareCrc) {
        this.firmwareCrc = firmwareCrc;
    }

    @Override
    public String toString() {
        // Filter, emission, voltage and frequency values are left out of this text.
        return "networkAddress=" + networkAddress + ", baudRate=" + baudRate + ", outputSignalType=" + outputSignalType
                + ", cnt1=" + cnt1 + ", cnt2=" + cnt2 + ", firmwareCrc=" + firmwareCrc + ", crcValid=" + crcValid;
    }
}
