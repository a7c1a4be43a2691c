/*
 * Holds the parent logger of the parallel packages in a static field, which keeps it, its level
 * and its handlers referenced.
 */
package com.mathworks.toolbox.parallel.pctutil.logging;

import java.util.logging.Logger;

/**
 * The logger above every logger of the {@code com.mathworks.toolbox.parallel} packages: a
 * handler added here receives the records of all of them.
 */
public final class RootLog {

    public static final Logger LOG = Logger.getLogger("com.mathworks.toolbox.parallel");

    private RootLog() {
    }
}
