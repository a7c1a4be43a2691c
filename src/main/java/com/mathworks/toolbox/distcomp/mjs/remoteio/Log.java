/*
 * Sets up one logger for this package, first initialising the root logging setup, then fetching
 * the logger by package name and opening it to every level.
 */
package com.mathworks.toolbox.distcomp.mjs.remoteio;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    public static final Logger LOGGER = initializeLogger();

    private static Logger initializeLogger() {
        RootLog.init();

        final Logger log = Logger.getLogger(Log.class.getPackage().getName());
        log.setLevel(Level.ALL);
        return log;
    }

}
