package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package-level information and functions.
 */
public final class PackageInfo
{
    /** Master logger for this package.  Each class should get its own logger, based on this one. */
    public static final Logger LOGGER;

    static
    {
        LOGGER = initializeLogger();
    }

    private static Logger initializeLogger()
    {
        // Runs once, when the class is first loaded, and before the package logger is obtained.
        RootLog.init();

        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // ALL lets every record through at this level, leaving filtering to handlers or to child
        // loggers that set their own level.
        logger.setLevel(DistcompLevel.ALL);

        return logger;
    }
}
