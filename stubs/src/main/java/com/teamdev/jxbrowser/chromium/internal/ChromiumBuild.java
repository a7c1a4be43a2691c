/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the engine's version.
 */
package com.teamdev.jxbrowser.chromium.internal;

public final class ChromiumBuild {
    private ChromiumBuild() {
    }

    /**
     * A fixed string in this stub, while the real method reports the build of its bundled
     * Chromium.
     */
    public static String version() {
        return "stand-in-1";
    }
}
