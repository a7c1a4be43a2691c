package com.mathworks.toolbox.distcomp.pmode.mapreduce;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * The Log class offers a centralized location for MapReduce log statements.
 *
 */
public final class Log {
    /**
     * Built once at class load. RootLog.init() runs first so the root configuration exists before
     * the package logger is created and set to ALL.
     */
    public static final Logger LOGGER = initializeLogger();

    private Log() { }
    
    private static Logger initializeLogger() {
        // Initialize the root logging configuration before obtaining the package logger.
        RootLog.init();
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
