/*
 * Provides the package-wide logger, initialising the root log before first use and setting the
 * level to ALL so this logger itself filters nothing.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

final class Log
{
    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger()
    {
        RootLog.init();
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        logger.setLevel(Level.ALL);
        return logger;
    }
}
