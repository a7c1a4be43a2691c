/*
 * Holds the package's single logger, built once when the class initializes: RootLog.init() runs
 * first, then the logger named after this package is fetched and returned.
 */
package com.mathworks.toolbox.distcomp.uddadaptor;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * PackageInfo for identification of package.
 */
public final class PackageInfo {

    /** Logging facility. */
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        // Runs before getLogger, so this setup is already done when LOGGER is first fetched.
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }

}
