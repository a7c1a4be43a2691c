/*
 * Stand-in for the host's HTML preferences: the command that starts the system browser, the
 * system property mw.browser, else xdg-open.
 */
package com.mathworks.mlwidgets.html;

public final class HTMLPrefs {
    private HTMLPrefs() {
    }

    public static String getSystemBrowser() {
        return System.getProperty("mw.browser", "xdg-open");
    }
}
