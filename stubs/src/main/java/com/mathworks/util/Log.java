/*
 * Stand-in for the host's logging utility: writes to standard error.
 */
package com.mathworks.util;

public final class Log {
    private Log() {
    }

    public static void log(String message) {
        System.err.print(message.endsWith("\n") ? message : message + "\n");
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }
}
