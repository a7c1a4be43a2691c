/*
 * Reconfigures the handlers on the logger returned by getRootLogger, based on a server config
 * bean. apply is the entry point. It adds or strips console handlers according to the console
 * flag, then rebuilds file logging by removing and closing every existing FileHandler before
 * possibly attaching a new one. All methods act on that one shared logger, so the handler set
 * lives there rather than in this class. apply is synchronized so two concurrent apply calls do
 * not interleave their remove and add steps.
 */
package com.mathworks.matlabserver.worker_config_management.logging;

import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.XMLFormatter;

public class LoggingManager {
    private static final String ROOT_LOGGER = "";

    public static synchronized void apply (final MatlabServerConfigBean configBean)
    {
        // A null bean leaves every existing handler in place.
        if (configBean != null)
        {
            if (configBean.isEnableConsoleLogging()) {
                enableConsoleLogging();
            } else {
                removeAllConsoleLogging();
            }
            // Runs on every non-null apply, so even an unchanged file name gets its handler closed
            // and reopened; append mode keeps the earlier log content.
            setFileLogging (configBean.getLogFileName(), configBean.getLogFileFormat());
        }
    }

    /**
     * This method enables Console logging.
     */
    public static void enableConsoleLogging()
    {
        // A handler is added only when no ConsoleHandler is attached yet, so repeated calls never
        // duplicate console output.
        boolean foundConsoleHandler = false;
        Logger rootLogger = getRootLogger();
        Handler[] handlerList = rootLogger.getHandlers();
        for (Handler handler: handlerList)
        {
            if (handler instanceof ConsoleHandler)
            {
                foundConsoleHandler = true;
                break;
            }
        }
        if (!foundConsoleHandler)
        {
            ConsoleHandler cHandler = new ConsoleHandler();
            rootLogger.addHandler(cHandler);
        }
    }

    private static void removeAllConsoleLogging()
    {
        Logger rootLogger = getRootLogger();
        Handler[] handlerList = rootLogger.getHandlers();
        for (Handler handler: handlerList)
        {
            if (handler instanceof ConsoleHandler) {
                rootLogger.removeHandler(handler);
            }
        }
    }

    private static void removeAllFileLogging()
    {
        Logger rootLogger = getRootLogger();
        Handler[] handlerList = rootLogger.getHandlers();
        for (Handler handler: handlerList)
        {
            if (handler instanceof FileHandler) {
                rootLogger.removeHandler(handler);
                // Closing releases the open log file; removing the handler from the logger alone
                // would leave the file held.
                handler.close();
            }
        }
    }

    /**
     * Set up FileLogging based on the input fileName and format
     *
     * @param fileName the name of the file to log to
     * @param format the format of the log file
     */
    private static void setFileLogging (String fileName, String format) {
        removeAllFileLogging();
        // Names of zero or one character are skipped. For example, "a" has length 1, so after the
        // removal above no file logging remains.
        if (fileName != null  &&  fileName.length() > 1)
        {
            try {
                File file = new File(fileName);
                // Creates the file if it is absent; an existing file is kept and then appended to.
                file.createNewFile();
                if (file.canWrite()) {
                    Logger rootLogger = getRootLogger();
                    boolean append = true;
                    final FileHandler fileHandler = new FileHandler(fileName, append);
                    // Only the exact lowercase "xml" selects XMLFormatter; null or any other value
                    // gives plain text.
                    if (format != null && format.equals("xml")){
                        fileHandler.setFormatter(new XMLFormatter());
                    }
                    else
                        fileHandler.setFormatter(new SimpleFormatter());
                    rootLogger.addHandler(fileHandler);
                    // Logged after the handler is attached, so this marker is the first record the
                    // new handler writes.
                    rootLogger.info("*** ADDING NEW LOG HANDLER ***");
                }
                else {
                    System.err.println("Invalid log file specified in worker.properties: " + fileName);
                }
            } catch (IOException e) {
                System.err.println ("Invalid log file specified in worker.properties: " + fileName);
            }
        }
    }

    private static Logger getRootLogger()
    {
        return Logger.getLogger(ROOT_LOGGER);
    }

}
