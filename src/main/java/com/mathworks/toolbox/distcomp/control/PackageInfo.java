/*
 * Holds the package-wide logger. The root log is initialized first, then the logger named after
 * this package is opened to every level.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {

    public final static Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();
        final Logger logger = Logger.getLogger(PackageInfo.class.getPackage().getName());
        logger.setLevel(DistcompLevel.ALL);
        return logger;
    }
    
}
