/*
 * Maps each supported serial speed to a small numeric code and back. lookup finds a speed by its
 * code through a map that the static block fills once, and lookupByValue scans all constants for a
 * bits-per-second value.
 */
package ru.evvalix.lls.monitor.io;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum BaudRate {
    BR1200(1, 1200),
    BR2400(2, 2400),
    BR4800(3, 4800),
    BR7200(4, 7200),
    BR9600(5, 9600),
    BR14400(6, 14400),
    BR19200(7, 19200),
    BR38400(8, 38400),
    BR57600(9, 57600),
    BR115200(10, 115200);

    BaudRate(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }
    // Берем код скорости. Возвращаем экземпляр перечисления
    public static BaudRate lookup(int code) {
        // Returns null for a code outside 1..10, because the map holds only the ten constants'
        // codes.
        return map.get(code);
    }
    // Берем значение скорости. Возвращаем экземпляр
    public static BaudRate lookupByValue(int value) {
        for (BaudRate baudRate : EnumSet.allOf(BaudRate.class)) {
            if (baudRate.getValue() == value) {
                return baudRate;
            }
        }
        // Returns null when no constant has that value, for example 3600.
        return null;
    }

    private final int code;
    private final int value;
    /**
     * Declared before the static block, so the map already exists when the block fills it.
     */
    private static final Map<Integer, BaudRate> map = new HashMap<>();
    // инициализация статической переменной - проходимся циклом по всем элементам BaudRate
    static {
        for (BaudRate baudRate : EnumSet.allOf(BaudRate.class)) {
            map.put(baudRate.getCode(), baudRate);
        }
    }
}
