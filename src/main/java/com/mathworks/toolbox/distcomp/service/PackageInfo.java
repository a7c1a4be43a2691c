/*
 * Creates this package's logger once, the first time the class is used. RootLog.init runs first,
 * and the logger is set to DistcompLevel.ALL, so the logger's own level filters out no record.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * The package logger of the cluster services.
 */
public final class PackageInfo {

    public static final Logger LOGGER = initializeLogger();

    private PackageInfo() {
    }

    private static Logger initializeLogger() {
        // Runs before the logger is fetched, so the root logging setup is in place first.
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
