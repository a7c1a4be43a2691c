/*
 * Sets, on each init call, the level of the logger at the root of the engine's logger names;
 * loggers below it that set no level of their own inherit it.
 */
package com.mathworks.html.jxbrowser.chromium.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the browser engine's log to warnings unless the "jxbrowser.logging.level" property names
 * another level.
 */
public final class JxBrowserChromiumLogger {
    /**
     * Kept in a static field because java.util.logging holds loggers only weakly, and a collected
     * logger would lose the level set on it.
     */
    private static final Logger ENGINE_LOGGER = Logger.getLogger("com.teamdev.jxbrowser");

    private JxBrowserChromiumLogger() {
    }

    public static void init() {
        Level level = Level.WARNING;
        try {
            level = Level.parse(System.getProperty("jxbrowser.logging.level", "WARNING"));
        } catch (IllegalArgumentException e) {
            // An unknown level name keeps warnings.
        }
        ENGINE_LOGGER.setLevel(level);
    }
}
