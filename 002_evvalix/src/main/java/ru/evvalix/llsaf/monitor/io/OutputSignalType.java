package ru.evvalix.llsaf.monitor.io;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Output signal of the analog sensor, as page 3 codes it; lookup returns null for any other code.
 */
public enum OutputSignalType {
    OFF(0),
    ANALOG(1),
    FREQUENCY(2),
    FREQUENCY_PULLUP(3);

    OutputSignalType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for a code outside 0..3.
     */
    public static OutputSignalType lookup(int code) {
        return map.get(code);
    }

    private final int code;
    private static final Map<Integer, OutputSignalType> map = new HashMap<>();

    static {
        for (OutputSignalType outputSignalType : EnumSet.allOf(OutputSignalType.class)) {
            map.put(outputSignalType.getCode(), outputSignalType);
        }
    }
}
