package com.mathworks.toolbox.distcomp.client;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Class defining loggable information specific to this package.
 */
public final class PackageInfo {
    
    /** Logger specific to the Distcomp Core Client package. */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize the Distcomp Core client package logger.
     * @return a logger
     */
    private static Logger initializeLogger() {
        // Runs once, when PackageInfo is first used, because LOGGER is a static field. Root
        // logging is set up before this logger is fetched.
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // At level ALL the logger passes every record, so filtering is left to handlers.
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
