package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Information about the local scheduler package.
 *
 */

public final class PackageInfo {
    
    /**
     * This is set when PackageInfo is first used, and RootLog.init runs before the package logger
     * is fetched.
     */
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger() {
        // Make sure the root logger has been initialized
        RootLog.init();
        // Get the logger for this package
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // Records at every DistcompLevel pass this logger; any filtering is left to its handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
