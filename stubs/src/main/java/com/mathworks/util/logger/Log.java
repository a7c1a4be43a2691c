/*
 * Stand-in for the host's named loggers (com.mathworks.util.logger): handed on to java.util.logging.
 */
package com.mathworks.util.logger;

import java.util.logging.Logger;

public final class Log {
    private final Logger fLogger;

    private Log(String name) {
        fLogger = Logger.getLogger(name);
    }

    public static Log getInstance(String name) {
        return new Log(name);
    }

    /** The message is a String.format pattern for the arguments. */
    public void warn(String format, Object... args) {
        fLogger.warning(String.format(format, args));
    }
}
