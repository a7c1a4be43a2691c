/*
 * Holds one static helper that splits text into bounded pieces.
 */
package com.mathworks.toolbox.distcomp.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Splits the text into pieces of at most {@code maxLength} characters. Each piece ends just
     * after a newline where the text allows; a line longer than {@code maxLength} is cut. The
     * pieces joined give the text back.
     */
    public static String[] splitStringOnNewLine(final String text, final int maxLength) {
        final List<String> pieces = new ArrayList<String>();
        int start = 0;
        // The loop cuts pieces while more than maxLength characters remain. maxLength must be at
        // least 1 for start to advance.
        while (text.length() - start > maxLength) {
            // The search looks for the last newline among the next maxLength characters, from
            // start to start+maxLength-1.
            final int lastNewLine = text.lastIndexOf('\n', start + maxLength - 1);
            // For "ab\ncdef" with maxLength 4, the newline is at 2, so the piece is "ab\n". The
            // remaining "cdef" has length 4, which does not exceed the limit, so it becomes the
            // last piece.
            final int end = lastNewLine >= start ? lastNewLine + 1 : start + maxLength;
            pieces.add(text.substring(start, end));
            start = end;
        }
        // Empty text still gives one empty piece, never an empty array.
        if (start < text.length() || pieces.isEmpty()) {
            pieces.add(text.substring(start));
        }
        return pieces.toArray(new String[pieces.size()]);
    }
}
