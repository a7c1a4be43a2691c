package com.mathworks.toolbox.distcomp.process;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    /** Package log */
    public static final Logger LOGGER = initializeLogger();

    /**
     * Initialize and configure the package logger.
     *
     * @return the newly initialized package logger
     */
    private static Logger initializeLogger() {
        // Make sure the root log is initialized.
        RootLog.init();
        // A single logger named after the package is shared by every class here.
        Logger logger = Logger.getLogger(PackageInfo.class.getPackage()
                .getName());
        // The level ALL passes every record on, so filtering is left to the handlers.
        logger.setLevel(DistcompLevel.ALL);

        return logger;
    }
}
