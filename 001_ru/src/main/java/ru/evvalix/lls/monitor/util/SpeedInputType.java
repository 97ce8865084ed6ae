/*
 * Speed input modes tied to numeric codes, with a static map for reverse lookup from code to mode.
 * lookup returns null for any code not listed.
 */
package ru.evvalix.lls.monitor.util;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SpeedInputType {
    THREE_PHASE(0),
    PULSE(1);

    private int code;
    private static final Map<Integer,SpeedInputType> map =
              new HashMap<Integer, SpeedInputType>();

    static {
        // The enum constants exist before this block runs, so allOf sees both of them.
        for (SpeedInputType type : EnumSet.allOf(SpeedInputType.class)) {
            map.put(type.getCode(), type);
        }
    }

    SpeedInputType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static SpeedInputType lookup(int code) {
        return map.get(code);
    }
}
