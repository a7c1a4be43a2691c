package com.mathworks.toolbox.distcomp.cwo;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Shared logger for all classes in this package.</p>
 * 
 */
public final class Log {

    /** The <code>Logger</code> for this class. */
    public static final Logger LOGGER;

    /*
     * Initializes the class.
     */
    static {
        LOGGER = initializeLogger();
    }

    /**
     * <p>Initializes the <code>Logger</code> for this class.</p>
     * 
     * @return the <code>Logger</code> for this class
     */
    private static Logger initializeLogger() {
        // This runs before the logger is obtained, so whatever RootLog.init sets up is in place
        // first.
        RootLog.init();
        // The logger is named after the package, so every class here shares this one logger.
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        // The level is set to ALL on this logger; what is actually emitted depends on the
        // handlers.
        logger.setLevel(Level.ALL);
        return logger;
    }
}
