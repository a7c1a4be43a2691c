package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Logger;

/**
 * Logger of the logging package.
 */
public final class Log {

    public static final Logger LOG = initializeLogger();

    private Log() {
    }

    private static Logger initializeLogger() {
        // The root logger is created first, so this logger hangs under it.
        RootLog.LOG.getName();
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
