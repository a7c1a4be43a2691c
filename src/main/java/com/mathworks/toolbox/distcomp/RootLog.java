/*
 * Stops distcomp log records from reaching the parent handlers, through a setting on the logger
 * named after this class's package, which every logger in its subpackages has as an ancestor.
 */
package com.mathworks.toolbox.distcomp;

import java.util.logging.Logger;

/**
 * Root of the loggers of the distcomp packages. Each package's logger calls {@link #init()}
 * before it is created. The records of the distcomp packages go only to the handlers attached to
 * this logger or below it, such as a service's log file, and not to the handlers of the
 * process's root logger.
 */
public final class RootLog {

    /**
     * Held in a static field so that the LogManager keeps this logger, and its setting, alive.
     */
    private static final Logger LOG = Logger.getLogger(RootLog.class.getPackage().getName());

    private RootLog() {
    }

    /**
     * Sets up the root logger of the distcomp packages.
     */
    public static void init() {
        LOG.setUseParentHandlers(false);
    }
}
