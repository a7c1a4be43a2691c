/*
 * Stand-in for the host installer's version helpers.
 */
package com.mathworks.instutil;

public final class VersionUtils {
    private VersionUtils() {
    }

    /**
     * Compares dotted version numbers part by part, a missing part counting as 0: 1.10 is newer than
     * 1.9, and 2 equals 2.0. Negative, zero or positive as first is older, equal or newer.
     */
    public static int compareVersionNumbers(String first, String second) {
        final String[] a = first.trim().split("\\.");
        final String[] b = second.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            final int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            final int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }
}
