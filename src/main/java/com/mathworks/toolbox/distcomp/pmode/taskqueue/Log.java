package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Convenience class to hold the distributed computing logger for
 * this package and subpackages.
 */
public final class Log {
    
    /** The overall logger to be used for this package and subpackages of pmode.taskqueue */
    public static final Logger LOGGER = initializeLogger();
    
    private Log() {}
    
    private static Logger initializeLogger() {
        // Root logging is set up before this package logger is fetched. Level ALL passes every
        // record on, leaving filtering to the handlers.
        RootLog.init();
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
