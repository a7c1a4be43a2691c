/*
 * Stand-in for the host's debugging aids, called in assert statements: each writes to standard
 * error and answers true, so that the assertion holds.
 */
package com.mathworks.util;

public final class DebugUtils {
    private DebugUtils() {
    }

    public static boolean warning(String message) {
        Log.log("warning: " + message);
        return true;
    }

    public static boolean outputException(Throwable t) {
        Log.logException(t);
        return true;
    }
}
