/*
 * Holds the package logger that every class here logs through.
 */
package com.mathworks.toolbox.distcomp.pmode.peermessaging;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package-level information and functions.
 */
public final class PackageInfo {
    /** Master logger for this package. */
    public static final Logger LOGGER = initializeLogger();

    private PackageInfo() {
    }

    private static Logger initializeLogger() {
        // Called first, before the package logger is fetched and its level is set.
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
