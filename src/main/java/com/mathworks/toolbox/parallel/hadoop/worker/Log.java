/*
 * One shared logger named after this package, made once when the class loads, with its level set
 * to ALL so that it passes every record on to its handlers.
 */
package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Logger of the Hadoop worker package; it hangs under the parallel packages' root log.
 */
public final class Log {

    public static final Logger LOGGER = initializeLogger();

    private Log() {
    }

    private static Logger initializeLogger() {
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
