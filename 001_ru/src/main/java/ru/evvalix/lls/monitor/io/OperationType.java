/*
 * Describes each command of the sensor protocol: its one-byte code, the number of data chars its
 * reply carries, and a readable name. The decoder matches a reply to a constant with lookup, which
 * uses a map keyed by the code as stored.
 */
package ru.evvalix.lls.monitor.io;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum OperationType {
    GET_LLS_DATA(0x06, 5, "Get LLS Data"),
    SET_PAGE_ATTR(0x20, 1, "Set Page Attributes"),
    GET_PAGE_ATTR(0x21, 1, "Get Page Attributes"),
    SET_PAGE_DATA(0x22, 1, "Set Page Data"),
    GET_PAGE_DATA(0x23, 0x41, "Get Page Data"),
    START_BOOTLOADER(0x28, 1, "Get Page Data"),
    /**
     * Restarts the analog sensor's processor; the reply carries one error code.
     */
    RESET_PROCESSOR(0x29, 1, "Reset Processor");

    OperationType(int code, int responseDataLength, String description) {
        // The code is kept as a byte. Every shown code is below 0x80, so getCode returns it
        // unchanged and the map keys match the chars read from a reply.
        this.code = (byte)code;
        this.description = description;
        this.responseDataLength = responseDataLength;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        // Appends the code in hex, so GET_LLS_DATA gives "Get LLS Data (0x06)".
        return description + String.format(" (0x%02X)", code);
    }
    // метод для получения длины принимаемых данных
    public int getResponseDataLength() {
        return responseDataLength;
    }
    // возращает операцию определенного типа по её номеру
    public static OperationType lookup(int code) {
        // Returns null for a code that no constant has.
        return map.get(code);
    }

    private final byte code;
    private final String description;
    private final int responseDataLength;

    private static final Map<Integer, OperationType> map = new HashMap<>();

    static {
        for (OperationType operationType : EnumSet.allOf(OperationType.class)) {
            map.put(operationType.getCode(), operationType);
        }
    }
}
