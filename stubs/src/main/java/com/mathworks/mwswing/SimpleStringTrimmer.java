/*
 * Stand-in for the host's Swing extensions: cuts text at the end and adds "..." so that it fits the
 * width; "..." alone when nothing fits.
 */
package com.mathworks.mwswing;

import java.awt.FontMetrics;

public class SimpleStringTrimmer implements StringTrimmer {
    private static final String ELLIPSIS = "...";

    public String shortenString(String text, FontMetrics metrics, int width) {
        if (metrics.stringWidth(text) <= width) {
            return text;
        }
        for (int length = text.length() - 1; length > 0; length--) {
            final String shortened = text.substring(0, length) + ELLIPSIS;
            if (metrics.stringWidth(shortened) <= width) {
                return shortened;
            }
        }
        return ELLIPSIS;
    }
}
