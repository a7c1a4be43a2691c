/*
 * Stand-in for the host's screen resolution utilities (com.mathworks.util): sizes scale by the
 * "mw.scale" system property, 1 by default.
 */
package com.mathworks.util;

public final class ResolutionUtils {
    private static final double SCALE = Double.parseDouble(System.getProperty("mw.scale", "1"));

    private ResolutionUtils() {
    }

    public static boolean scalingEnabled() {
        return SCALE != 1;
    }

    public static int scaleSize(int size) {
        return (int) Math.round(size * SCALE);
    }

    public static int unScaleSize(int size) {
        return (int) Math.round(size / SCALE);
    }
}
