/*
 * Stand-in for the host's string helpers.
 */
package com.mathworks.util;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
    private StringUtils() {
    }

    /** Doubles each single quote, so the text can sit inside a single-quoted engine literal. */
    public static String quoteSingleQuotes(String text) {
        return text.replace("'", "''");
    }

    /** The strings joined with the separator between them. */
    public static String arrayToString(String[] strings, String separator) {
        return String.join(separator, strings);
    }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /** The pieces of text between the separators, empty pieces included. */
    public static List<String> split(String text, String separator) {
        final List<String> pieces = new ArrayList<String>();
        int start = 0;
        for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
            pieces.add(text.substring(start, end));
            start = end + separator.length();
        }
        pieces.add(text.substring(start));
        return pieces;
    }
}
