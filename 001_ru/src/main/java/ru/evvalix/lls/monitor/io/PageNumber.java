/*
 * Names the eight device pages 0..7 and finds one by its numeric code through a map built when the
 * enum class initializes.
 */
package ru.evvalix.lls.monitor.io;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum PageNumber {
    PAGE_0(0),
    PAGE_1(1),
    PAGE_2(2),
    PAGE_3(3),
    PAGE_4(4),
    PAGE_5(5),
    PAGE_6(6),
    PAGE_7(7);

    PageNumber(int code) {
        pageCode = (byte) code;
    }

    public int getPageCode() {
        return pageCode;
    }

    public static PageNumber lookup(int code) {
        // Returns null for any code outside 0..7.
        return map.get(code);
    }

    private final byte pageCode;

    private static final Map<Integer, PageNumber> map = new HashMap<>();

    static {
        for (PageNumber pageNumber : EnumSet.allOf(PageNumber.class)) {
            map.put(pageNumber.getPageCode(), pageNumber);
        }
    }
}
