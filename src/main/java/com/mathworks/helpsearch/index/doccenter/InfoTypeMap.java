/*
 * Maps a page's information-type strings to a single InformationType. Known strings are checked in
 * the map's insertion order, so that order sets priority. Any other non-blank string except "ug"
 * yields OTHER_VALID_TYPE, and everything else yields null.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.InformationType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InfoTypeMap {
    private static final Map<String, InformationType> INFO_TYPE_MAP;

    private static final Set<String> EXCLUDED_TYPE_STRINGS =
            new HashSet<String>(Arrays.asList("ug"));

    static {
        INFO_TYPE_MAP = new LinkedHashMap<String, InformationType>();
        INFO_TYPE_MAP.put("mlref/sysobj", InformationType.SYSTEM_OBJECTS);
        INFO_TYPE_MAP.put("ref/function", InformationType.FUNCTIONS);
        INFO_TYPE_MAP.put("mlref/function", InformationType.FUNCTIONS);
        INFO_TYPE_MAP.put("ref/block", InformationType.BLOCKS);
        INFO_TYPE_MAP.put("ex", InformationType.EXAMPLES_HOWTO);
        INFO_TYPE_MAP.put("con", InformationType.MORE_ABOUT);
        INFO_TYPE_MAP.put("cat", InformationType.CATEGORY_PAGE);
        INFO_TYPE_MAP.put("rn", InformationType.RELEASE_NOTES);
    }

    public static InformationType mapInfoType(final Collection<String> infoTypes) {
        if (infoTypes == null || infoTypes.isEmpty())
            return null;

        // Priority follows the map, not the input. For {"ex", "ref/function"} the loop reaches
        // "ref/function" first and returns FUNCTIONS, not EXAMPLES_HOWTO.
        for (Map.Entry<String, InformationType> entry : INFO_TYPE_MAP.entrySet()) {
            if (infoTypes.contains(entry.getKey()))
                return entry.getValue();
        }

        // Reached only when no known string matched. {"ug"} or {"", null} give null, while {"ug",
        // "foo"} gives OTHER_VALID_TYPE.
        if (isUnfacetedIndexedType(infoTypes))
            return InformationType.OTHER_VALID_TYPE;
        else
            return null;
    }

    private static boolean isUnfacetedIndexedType(final Collection<String> infoTypes) {
        for (String type : infoTypes) {
            if (type != null && type.trim().length() > 0 &&
                    !EXCLUDED_TYPE_STRINGS.contains(type))
                return true;
        }

        return false;
    }
}
