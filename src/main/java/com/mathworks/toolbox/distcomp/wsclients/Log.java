package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.toolbox.distcomp.RootLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class containing a logging Logger for use in the wsclients package
 * 
 */
public final class Log
{
    public static final Logger LOGGER = initializeLogger();
    
    private static Logger initializeLogger()
    {
        // Make sure the logging system is initialized before we try to set it up below
        RootLog.init();
        
        // Runs after RootLog.init(), so this package logger is created inside a configured logging
        // system. Level.ALL means this logger itself drops nothing.
        final Logger logger = Logger.getLogger(Log.class.getPackage().getName());
        
        /* This logger should defer to the log level of the root logger */
        logger.setLevel(Level.ALL);
        
        return logger;
    }
}
