/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the engine's folder and command line switches.
 */
package com.teamdev.jxbrowser.chromium;

public final class BrowserPreferences {
    private static volatile String sChromiumDir = System.getProperty("jxbrowser.chromium.dir");
    private static volatile String[] sSwitches = new String[0];

    private BrowserPreferences() {
    }

    public static String getChromiumDir() {
        return sChromiumDir;
    }

    public static void setChromiumDir(String dir) {
        sChromiumDir = dir;
    }

    public static void setChromiumSwitches(String... switches) {
        // Only stored: with no Chromium here, no switch takes effect.
        sSwitches = switches.clone();
    }
}
