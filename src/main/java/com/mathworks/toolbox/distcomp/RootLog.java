package com.mathworks.toolbox.distcomp;

import java.util.logging.Logger;

/**
 * Root of the loggers of the distcomp packages. Each package's logger calls {@link #init()}
 * before it is created, so that it hangs under the parallel toolbox root logger
 * ({@link com.mathworks.toolbox.parallel.pctutil.logging.RootLog#LOG}) and its handlers see the
 * package's records.
 */
public final class RootLog {

    private static final Logger LOG = Logger.getLogger(RootLog.class.getPackage().getName());

    private RootLog() {
    }

    /**
     * Makes sure that the root loggers exist.
     */
    public static void init() {
        if (LOG.getParent() != com.mathworks.toolbox.parallel.pctutil.logging.RootLog.LOG) {
            LOG.setParent(com.mathworks.toolbox.parallel.pctutil.logging.RootLog.LOG);
        }
    }
}
