/*
 * Loads java.util.logging settings from a classpath resource, then routes Jetty's logging through
 * JettyLogger. disableLogging sets each named java.util.logging logger to OFF and adds a
 * NullAppender to each named log4j logger, keeping every one in a static map keyed by name.
 * configureLogging should run first, since rereading the configuration resets logger levels.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.apache.log4j.varia.NullAppender;
import org.eclipse.jetty.util.log.Log;

/**
 * LogManager for embedded web server
 *
 * Performs configuration and customization of the logging done by the embedded server
 * Reads the Java logging configuration and replaces the Jetty logger with a custom one
 * @see JettyLogger for more information
 */
public class EmbeddedLogManager {
    private static final Logger logger = Logger.getLogger(EmbeddedLogManager.class.getName());
    private static String configFileName = "log.properties";
    /**
     * Holds strong references, so disabled loggers and the levels set on them are not garbage
     * collected.
     */
    private static final Map disabledLoggers = new HashMap();
    private static final Map disabledLog4jLoggers = new HashMap();

    public static void configureLogging() {
        InputStream inputStream;
        try {
            inputStream = EmbeddedLogManager.class.getClassLoader().getResourceAsStream(configFileName);
            // Replaces all current logging properties and resets existing loggers, which would
            // undo Level.OFF settings made earlier by disableLogging.
            LogManager.getLogManager().readConfiguration(inputStream);
        } catch (IOException e) {
             logger.severe("Exception while setting up the logger: " + e.getMessage());
        }

        // Override the Jetty logger with the one we provide
        logger.info("Overriding the Jetty logger");
        // Names the class Jetty's Log uses when it initializes itself; setLog below also installs
        // an instance directly.
        System.setProperty("org.eclipse.jetty.util.log.class", "com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging.JettyLogger");
        logger.info("ClassLoader for EmbeddedLogManager = " +
                    EmbeddedLogManager.class.getClassLoader().getClass().getCanonicalName());
        logger.info("ClassLoader for Jetty Log = " +
                    Log.class.getClassLoader().getClass().getCanonicalName());
        Log.setLog(new JettyLogger());
    }

    public static void disableLogging(String[] loggers, String[] Log4jLoggers) {
        if (loggers != null) {
            for (String loggerName : loggers) {
                Logger logger = Logger.getLogger(loggerName);
                if (logger != null) {
                    logger.setLevel(Level.OFF);
                    disabledLoggers.put(loggerName, logger);
                }
            }
        }

        if (Log4jLoggers != null) {
            // One NullAppender instance is shared by every log4j logger in the list.
            NullAppender nullAppender = new NullAppender();
            for (String loggerName : Log4jLoggers) {
                org.apache.log4j.Logger logger = org.apache.log4j.LogManager.getLogger(loggerName);
                if (logger != null) {
                    logger.addAppender(nullAppender);
                    disabledLog4jLoggers.put(loggerName, logger);
                }
            }
        }
    }
}
