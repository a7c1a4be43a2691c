/*
 * Checks how splitStringOnNewLine cuts text into pieces no longer than a limit.
 */
package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void splitsAfterNewLinesIntoPiecesThatFitAndCutsLinesThatDoNot() {
        // With a limit of 7, "ab\ncd\n" is 6 characters and fits. Adding "ef" would make 8, so
        // "ef" starts a new piece.
        assertArrayEquals(new String[] {"ab\ncd\n", "ef"}, StringUtils.splitStringOnNewLine("ab\ncd\nef", 7));
        // With a limit of 5, "ab\n" ends at a newline. The line "cdefghi" has 7 characters, so it
        // is cut into "cdefg" and "hi".
        assertArrayEquals(new String[] {"ab\n", "cdefg", "hi"}, StringUtils.splitStringOnNewLine("ab\ncdefghi", 5));
        assertArrayEquals(new String[] {"short"}, StringUtils.splitStringOnNewLine("short", 100));
        // Empty input gives one empty piece, not an empty array.
        assertArrayEquals(new String[] {""}, StringUtils.splitStringOnNewLine("", 4));
    }
}
