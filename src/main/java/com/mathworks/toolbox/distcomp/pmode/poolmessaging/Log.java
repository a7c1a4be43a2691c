package com.mathworks.toolbox.distcomp.pmode.poolmessaging;

import com.mathworks.toolbox.distcomp.RootLog;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.logging.Logger;

public final class Log {
    public static final Logger LOGGER = initializeLogger();

    /**
     * RootLog.init runs before getLogger so a root log exists. Level ALL lets every record through
     * this logger and leaves filtering to handlers.
     */
    private static Logger initializeLogger() {
        // Make sure a root log exists:
        RootLog.init();

        // Configure this logger's settings explicitly:
        // Levels on this logger determine if the record is logged at all
        Logger result = Logger.getLogger(Log.class.getPackage().getName());
        result.setLevel(DistcompLevel.ALL);
        return result;
    }
}
