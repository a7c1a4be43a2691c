/*
 * Adapts Jetty's Logger to a java.util.logging logger of the same name: warn maps to WARNING, info
 * to FINE, and debug and ignored exceptions to FINEST. Calls with arguments pass through the
 * private log method, which fills Jetty's {} placeholders and builds the text only when the level
 * is loggable. getLogger gives a new adapter for each child name.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver.logging;

import java.util.logging.Level;

import org.eclipse.jetty.util.log.Logger;

/**
 * The Jetty logger of the embedded web server: it writes to java.util.logging, as the rest of
 * the server does. Jetty's information messages (versions, connectors started) are logged at the
 * fine level, so that MATLAB's console only shows Jetty's warnings.
 */
public class JettyLogger implements Logger {

    private final java.util.logging.Logger logger;

    public JettyLogger() {
        this("org.eclipse.jetty");
    }

    public JettyLogger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    @Override
    public String getName() {
        return logger.getName();
    }

    @Override
    public void warn(String msg, Object... args) {
        log(Level.WARNING, msg, args);
    }

    @Override
    public void warn(Throwable thrown) {
        logger.log(Level.WARNING, "", thrown);
    }

    @Override
    public void warn(String msg, Throwable thrown) {
        logger.log(Level.WARNING, msg, thrown);
    }

    @Override
    public void info(String msg, Object... args) {
        log(Level.FINE, msg, args);
    }

    @Override
    public void info(Throwable thrown) {
        logger.log(Level.FINE, "", thrown);
    }

    @Override
    public void info(String msg, Throwable thrown) {
        logger.log(Level.FINE, msg, thrown);
    }

    @Override
    public boolean isDebugEnabled() {
        // Debug counts as enabled only when FINEST records would be logged, the level that the
        // debug methods use.
        return logger.isLoggable(Level.FINEST);
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        // Turning debug off sets the level to null, so the logger inherits its parent's level
        // again instead of keeping a fixed one.
        logger.setLevel(enabled ? Level.FINEST : null);
    }

    @Override
    public void debug(String msg, Object... args) {
        log(Level.FINEST, msg, args);
    }

    @Override
    public void debug(Throwable thrown) {
        logger.log(Level.FINEST, "", thrown);
    }

    @Override
    public void debug(String msg, Throwable thrown) {
        logger.log(Level.FINEST, msg, thrown);
    }

    @Override
    public Logger getLogger(String name) {
        return new JettyLogger(name);
    }

    /**
     * Exceptions that Jetty expects and ignores are logged at the finest level.
     */
    @Override
    public void ignore(Throwable ignored) {
        logger.log(Level.FINEST, "Ignored", ignored);
    }

    /**
     * Jetty's messages hold a "{}" for each argument.
     */
    private void log(Level level, String msg, Object... args) {
        if (logger.isLoggable(level)) {
            StringBuilder text = new StringBuilder();
            int start = 0;
            // Each argument fills the next {} in turn; an argument with no {} left, or with a null
            // message, is appended after a space. For example, "a {} b {}" with 1 and 2 gives "a 1
            // b 2", while "x {}" with 1 and 2 gives "x 1 2".
            for (Object arg : args) {
                int brace = msg == null ? -1 : msg.indexOf("{}", start);
                if (brace < 0) {
                    text.append(msg == null ? "" : msg.substring(start)).append(' ').append(arg);
                    start = msg == null ? 0 : msg.length();
                } else {
                    text.append(msg, start, brace).append(arg);
                    start = brace + 2;
                }
            }
            // Appends the text after the last filled {}; with no arguments this is the whole
            // message, and a null message with no arguments logs an empty string.
            if (msg != null && start < msg.length()) {
                text.append(msg.substring(start));
            }
            logger.log(level, text.toString());
        }
    }
}
