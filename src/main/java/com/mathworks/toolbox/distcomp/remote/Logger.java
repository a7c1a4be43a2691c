/*
 * Holds one java.util.logging logger for the remote layer, created once when this class is first
 * loaded.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;

/**
 * Logger of the remote execution layer and its command line.
 */
public final class Logger {
    /**
     * RootLog.init() runs before the package logger is fetched. Level.ALL leaves filtering to
     * handlers.
     */
    public static final java.util.logging.Logger LOGGER = initializeLogger();

    /**
     * No instances: the class only carries the static LOGGER.
     */
    private Logger() {
    }

    private static java.util.logging.Logger initializeLogger() {
        RootLog.init();
        // The logger is named after the package, not after this class.
        final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(Logger.class.getPackage().getName());
        logger.setLevel(Level.ALL);
        return logger;
    }
}
