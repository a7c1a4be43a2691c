/*
 * Holds the package logger, named after this package and used for example by FutureWaiter. It is
 * created once, during class initialization, after RootLog.init.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

/**
 * Package level stuff
 *
 */
public final class PackageInfo {

    /**
     * Package level logger which is initialized statically, whilst at the same
     * time making sure RootLog is up and running.
     */
    public static final Logger LOGGER = initializeLogger();

    /** Create a logger and ensure RootLog is up and running */
    private static Logger initializeLogger() {
        // make sure RootLog is initialized before calling Logger.getLogger
        RootLog.init();
        final Logger log = Logger.getLogger(PackageInfo.class.getPackage().getName());
        // Level ALL lets every record through this logger and leaves filtering to the handlers.
        log.setLevel(DistcompLevel.ALL);
        return log;
    }
}
