/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): one page of a browser's history.
 */
package com.teamdev.jxbrowser.chromium;

public class NavigationEntry {
    private final String fUrl;

    NavigationEntry(String url) {
        fUrl = url;
    }

    public String getURL() {
        return fUrl;
    }
}
