/*
 * Stand-in for the host's Swing extensions: shortens text to a width.
 */
package com.mathworks.mwswing;

import java.awt.FontMetrics;

public interface StringTrimmer {
    String shortenString(String text, FontMetrics metrics, int width);
}
