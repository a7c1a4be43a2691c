/*
 * Stand-in for the host's Swing extensions: colour arithmetic.
 */
package com.mathworks.mwswing;

import java.awt.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** Whether the color is dark: its brightness is below half. */
    public static boolean isDark(Color color) {
        return Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null)[2] < 0.5f;
    }

    /** Each component multiplied by factor, alpha kept. */
    public static Color darker(Color color, double factor) {
        return new Color((int) (color.getRed() * factor), (int) (color.getGreen() * factor),
                (int) (color.getBlue() * factor), color.getAlpha());
    }
}
