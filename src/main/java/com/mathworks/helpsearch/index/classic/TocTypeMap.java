/*
 * Maps tocType metadata codes to InformationType through a fixed static table. The codes eh, gs,
 * ug and ex all map to USER_GUIDE.
 */
package com.mathworks.helpsearch.index.classic;

import com.mathworks.helpsearch.InformationType;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility to map from the tocType metadata value to the Information type.
 *
 */
public class TocTypeMap {

    private static final Map<String, InformationType> TOCTYPE_MAP;

    static {
        TOCTYPE_MAP = new HashMap<>();
        TOCTYPE_MAP.put("fcn", InformationType.FUNCTIONS);
        TOCTYPE_MAP.put("blk", InformationType.BLOCKS);
        TOCTYPE_MAP.put("eh", InformationType.USER_GUIDE);
        TOCTYPE_MAP.put("gs", InformationType.USER_GUIDE);
        TOCTYPE_MAP.put("ug", InformationType.USER_GUIDE);
        TOCTYPE_MAP.put("ex", InformationType.USER_GUIDE);
        TOCTYPE_MAP.put("rn", InformationType.RELEASE_NOTES);
    }

    /**
     * Lookup is exact and case-sensitive. Unknown codes, including "FCN", and null return null.
     */
    public static InformationType mapTocType(String tocType) {
        return TOCTYPE_MAP.get(tocType);
    }
}
