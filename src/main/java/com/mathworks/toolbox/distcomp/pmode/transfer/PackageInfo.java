/*
 * Provides the logger for the package, created once when the class first loads. RootLog.init()
 * runs before the logger named after this package is fetched and set to DistcompLevel.ALL. The
 * sender and receiver log through PackageInfo.LOGGER.
 */
package com.mathworks.toolbox.distcomp.pmode.transfer;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class PackageInfo {
    
    
    ///// PUBLIC INTERFACE ///////////////////////////////////////////////////////
    
    public static final Logger LOGGER = initializeLogger();
    
    
    //// PRIVATE INTERFACE ///////////////////////////////////////////////////////
    private static Logger initializeLogger() {
        RootLog.init();
        Logger l = Logger.getLogger(PackageInfo.class.getPackage().getName());
        l.setLevel(DistcompLevel.ALL);
        return l;
    }
}
