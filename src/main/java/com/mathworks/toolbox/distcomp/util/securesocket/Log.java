/*
 * Supplies the logger for this package, named after the package at INFO level, created once when
 * the class loads after root logging is set up.
 */
package com.mathworks.toolbox.distcomp.util.securesocket;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class Log {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();

        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(DistcompLevel.INFO);
        return logger;
    }
}
