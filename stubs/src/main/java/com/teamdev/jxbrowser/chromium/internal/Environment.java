/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the operating system the engine runs on.
 */
package com.teamdev.jxbrowser.chromium.internal;

import java.util.Locale;

public final class Environment {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    private Environment() {
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }
}
