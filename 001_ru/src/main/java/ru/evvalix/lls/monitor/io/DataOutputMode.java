/*
 * Lists the three data output modes with their numeric codes, and finds a mode by its code through
 * a map built when the enum class initializes.
 */
package ru.evvalix.lls.monitor.io;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DataOutputMode {
    NO_OUTPUT(0),
    BIN_OUTPUT(1),
    TEXT_OUTPUT(2);

    DataOutputMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static DataOutputMode lookup(int code) {
        // Returns null for any code other than 0, 1 or 2.
        return map.get(code);
    }

    private int code;
    private static final Map<Integer, DataOutputMode> map = new HashMap<>();

    static {
        for (DataOutputMode dataOutputMode : EnumSet.allOf(DataOutputMode.class)) {
            map.put(dataOutputMode.getCode(), dataOutputMode);
        }
    }
}
