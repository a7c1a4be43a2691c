package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Contains basic information about the current classes package.
 * 
 */
public final class PackageInfo {
    /** The package wide logger. */
    public static final Logger LOGGER = initializeLogger();

    /**
     * RootLog.init runs before getLogger so the loaded configuration applies. Level ALL lets every
     * message through this logger, though its handlers may still filter.
     */
    private static Logger initializeLogger() {
        /*
         * Make sure the RootLog logging configuration has been loaded.
         */
        RootLog.init();

        final Logger logger =
            Logger.getLogger(PackageInfo.class.getPackage().getName());
        
        /* Set the default log level for the pmode package. */
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
}
