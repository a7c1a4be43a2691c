/*
 * Stand-in for the host's string helpers.
 */
package com.mathworks.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** Doubles each single quote, so the text can sit inside a single-quoted engine literal. */
    public static String quoteSingleQuotes(String text) {
        return text.replace("'", "''");
    }
}
