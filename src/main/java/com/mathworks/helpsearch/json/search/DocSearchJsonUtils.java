package com.mathworks.helpsearch.json.search;

class DocSearchJsonUtils {

    private DocSearchJsonUtils() {
        // No instances
    }

    /**
     *  Escape a String that has been encoded, so that "%"s are correctly escaped to be HTMLsafe,
     *  but "&" and "#" are OK.
     */
    static String escapeEncodedStringForHTML(String text) {
        // Null input returns null instead of throwing. replaceAll treats "%" literally because it
        // has no regex meaning.
        if (text == null) {
            return null;
        }
        // Only "%" symbols are escaped; everything else is passed through verbatim.
        return text.replaceAll("%", "&#037;");
    }
}
