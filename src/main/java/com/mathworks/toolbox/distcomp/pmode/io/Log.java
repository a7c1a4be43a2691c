/*
 * Holds one logger shared by the package, built once when the class loads. The root logging setup
 * runs first, then the logger named after this package is opened to every level.
 */
package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

final class Log {
    static final Logger LOGGER = initializeLogger();

    private Log() {
    }

    private static Logger initializeLogger() {
        // Must run before getLogger so the root configuration is in place when the package logger
        // is made.
        RootLog.init();
        final Logger result = Logger.getLogger(Log.class.getPackage().getName());
        result.setLevel(DistcompLevel.ALL);
        return result;
    }
}
