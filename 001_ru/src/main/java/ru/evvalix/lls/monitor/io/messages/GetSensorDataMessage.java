/*
 * Reply to GET_LLS_DATA. parseData reads a temperature code and two little-endian 16-bit values,
 * level and frequency, from the reply's data chars, and the getters expose them.
 */
package ru.evvalix.lls.monitor.io.messages;

import ru.evvalix.lls.monitor.io.OperationType;

public class GetSensorDataMessage extends BasicMessage {
    public GetSensorDataMessage() {
        super(OperationType.GET_LLS_DATA);
    }

    @Override
    public boolean parseData(String originData) {
        // код температуры
        tempCode = (byte) originData.charAt(0);
        // 16-битные значения уровня и частоты, младший байт первым
        char u16 = 0;
        char u16_2 = 0;
        // The loop makes two passes, with shifts 0 and 8. Chars 1 and 2 give the level, and chars
        // 3 and 4 give the frequency. For example, chars 0x34 and 0x12 give a level of 0x1234.
        for (int i = 0, j = 1; i <= 8; i += 8) {
            u16 |= originData.charAt(j) << i;
            u16_2 |= originData.charAt(j + 2) << i;
            j++;
        }
        // A char is unsigned, so both codes fall within 0..65535.
        levelCode = u16;
        freqCode = u16_2;
        return true;
    }

    public byte getTempCode() {
        return tempCode;
    }

    public int getLevelCode() {
        return levelCode;
    }

    public int getFreqCode() {
        return freqCode;
    }

    @Override
    public String toString() {
        return super.toString() + " data=[t=" + tempCode + ", N=" + levelCode + ", F=" + freqCode + "]";
    }

    private byte tempCode = 0;
    private int levelCode = 0;
    private int freqCode = 0;
}
