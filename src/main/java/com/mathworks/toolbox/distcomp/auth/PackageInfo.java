package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Internal records on logging.
 */
public final class PackageInfo {

    /**
     * Logger for this package
     */
    public static final Logger LOGGER = initializeLogger();
    
    /**
     * Initialize the logger for this package.
     *
     * @return the package level logger
     */
    private static Logger initializeLogger() {
        // RootLog is initialised during PackageInfo class initialisation, before the package
        // logger is fetched and configured.
        RootLog.init();
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // This level is set on the logger itself, which is shared by every class that logs under
        // this package name.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }

}
