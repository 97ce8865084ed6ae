/*
 * Base for protocol messages. It holds the device address, the operation and a data string, and
 * turns them into a request frame made of the prefix, address, operation code, data and a CRC8.
 * Subclasses set the data to send through setData and read a reply's data chars in parseData. The
 * settingParams flag is only stored and returned here.
 */
package ru.evvalix.lls.monitor.io.messages;

import ru.evvalix.lls.monitor.io.CRC8;
import ru.evvalix.lls.monitor.io.OperationType;

/**
 * Абстрактный базовый класс для всех используемых сообщений
 */
public abstract class BasicMessage {
    public BasicMessage(int addr, OperationType operationType, String data) {
        this.addr = addr;
        this.operationType = operationType;
        this.data = data;
        settingParams = false;
    }

    public BasicMessage(OperationType operationType, String data) {
        // Address 255 is used when none is given.
        this(255, operationType, data);
    }

    public BasicMessage(OperationType operationType) {
        this(255, operationType, "");
    }

    public abstract boolean parseData(String originData);

    protected void setData(String data) {
        this.data = data;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public int getAddr() {
        return addr;
    }

    /**
     * The decoder searches received data for this char to find where a reply starts.
     */
    public static int getResponsePrefix() {
        return responsePrefix;
    }

    private String getString() {
        String frame = "";
        byte[] dataInfo = new byte[1];
        dataInfo[0] = requestPrefix;
        // преобразовали байт в строку
        frame += new String(dataInfo);
        // добавили адрес
        frame += (char) addr;
        // код операции
        frame += (char) operationType.getCode();
        // добавили данные
        frame += data;
        // вычисляем контрольную сумму
        int crc = CRC8.getCrc4String(frame);
        // добавляем контрольную сумму последним символом
        frame += (char) crc;
        // The CRC covers every char before it. With address 255, GET_LLS_DATA and no data, it is
        // taken over '1', 0xFF and 0x06, and the frame is four chars long.
        return frame;
    }

    public byte[] getBytes() {
        String data = getString();
        // т.к. работаем с байтами то --- храним данные в массиве
        byte[] bytes = new byte[data.length()];
        // копируем символы в байты
        for (int i = 0; i < data.length(); i++) {
            // The cast keeps only the low 8 bits of each char, so the address, data and CRC chars
            // are expected to hold values 0..255.
            bytes[i] = (byte) data.charAt(i);
        }
        return bytes;
    }

    @Override
    public String toString() {
        return String.format("addr=0x%02X operation=[%s]", addr, operationType.getDescription());
    }

    public void setSettingsParams(boolean b) {
        settingParams = b;
    }

    public boolean isSettingParams() {
        return settingParams;
    }

    /**
     * Requests start with '1' and responses with '>'.
     */
    private static final int requestPrefix = '1';
    /**
     * Only the response prefix is exposed, through getResponsePrefix; the request prefix is used
     * only inside getString.
     */
    private static final int responsePrefix = '>';

    private int addr;
    private OperationType operationType;
    private String data = "";

    private boolean settingParams = false;
}
