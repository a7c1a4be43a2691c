/*
 * Stand-in for the host's Swing extensions: font measurements and the system UI font.
 */
package com.mathworks.mwswing;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.UIManager;

public final class FontUtils {
    private static final Canvas MEASURER = new Canvas();

    private FontUtils() {
    }

    public static FontMetrics getFontMetrics(Font font) {
        return MEASURER.getFontMetrics(font);
    }

    public static Dimension getTextSize(Font font, String text) {
        final FontMetrics metrics = getFontMetrics(font);
        return new Dimension(metrics.stringWidth(text), metrics.getHeight());
    }

    public static Font getSystemUIFont() {
        final Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }
}
