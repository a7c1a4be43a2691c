/*
 * Stand-in for the host's logging utility: writes to standard error.
 */
package com.mathworks.util;

public final class Log {
    private Log() {
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }
}
