/*
 * Provides one package-wide Logger, built once at class load after RootLog.init() runs, named
 * after this package and set to log every level.
 */
package com.mathworks.toolbox.distcomp.control.remoteprotocol.scremote;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Module logger
 */
public final class Log {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(Level.ALL);
        return logger;
    }
}
