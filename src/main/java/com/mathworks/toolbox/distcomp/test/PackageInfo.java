/*
 * Holds the one logger that the tester classes in this package log through, created once when the
 * class is first used.
 */
package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // RootLog.init() runs before the logger is fetched.
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // With level ALL, the logger passes every record on, and any filtering is left to its
        // handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
