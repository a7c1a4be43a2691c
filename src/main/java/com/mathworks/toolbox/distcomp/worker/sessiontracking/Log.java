/*
 * Supplies one shared logger for this package, named after the package and set to pass every
 * level; RootLog.init runs first, during class initialization.
 */
package com.mathworks.toolbox.distcomp.worker.sessiontracking;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The log to use for all session tracking messages.
 */
public final class Log {

    public static final Logger LOGGER;

    private Log() {
    }

    static {
        LOGGER = initializeLogger();
    }

    private static Logger initializeLogger() {
        RootLog.init();
        final Package pkg = Log.class.getPackage();
        final String loggerName = pkg.getName();
        final Logger logger = Logger.getLogger(loggerName);
        logger.setLevel(Level.ALL);
        return logger;
    }
}
