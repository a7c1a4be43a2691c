package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides easy access to the logger for this package.
 */
final class Log {

    /**
     * The logger for this package.
     */
    static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // RootLog is initialized before the package logger is obtained.
        RootLog.init();
        final Logger logger1 = Logger.getLogger(Log.class.getPackage().getName());
        // Level ALL lets every record through this logger. What actually gets output still depends
        // on the handlers.
        logger1.setLevel(Level.ALL);
        return logger1;
    }
}
