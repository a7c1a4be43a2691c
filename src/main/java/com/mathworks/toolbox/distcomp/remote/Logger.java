package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;

/**
 * Shared logger for the remote command packages.
 */
public final class Logger {

    public static final java.util.logging.Logger LOGGER = initializeLogger();

    private Logger() {
    }

    private static java.util.logging.Logger initializeLogger() {
        RootLog.init();
        final java.util.logging.Logger logger =
                java.util.logging.Logger.getLogger(Logger.class.getPackage().getName());
        logger.setLevel(Level.ALL);
        return logger;
    }
}
