/*
 * Supplies one logger for this package, named after the package and set to log every level; it is
 * built when the class first loads.
 */
package com.mathworks.toolbox.distcomp.util.concurrent;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Contains package wide definitions for concurrent utilities.
 */
public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Root logging is set up before the package logger is fetched.
        RootLog.init();
        
        final String loggingPackage = PackageInfo.class.getPackage().getName();
        final Logger logger = Logger.getLogger(loggingPackage);
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
