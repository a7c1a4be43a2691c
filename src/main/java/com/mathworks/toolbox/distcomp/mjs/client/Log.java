/*
 * Creates the client package's logger once, at class initialisation. RootLog is initialised first,
 * and the level is ALL, so the logger itself discards no record.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The logger of the job manager client.
 */
public final class Log {

    public static final Logger LOGGER = initializeLogger();

    private Log() {
    }

    private static Logger initializeLogger() {
        RootLog.init();
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(Level.ALL);
        return logger;
    }
}
