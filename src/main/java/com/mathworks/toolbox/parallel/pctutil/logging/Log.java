/*
 * Creates the package's logger, named after the package so that it sits beneath RootLog's logger,
 * and lets every level through so that attached handlers do the filtering.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Logger;

/**
 * Logger of the logging package; it hangs under {@link RootLog#LOG}.
 */
public final class Log {

    public static final Logger LOG = initializeLogger();

    private Log() {
    }

    private static Logger initializeLogger() {
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
