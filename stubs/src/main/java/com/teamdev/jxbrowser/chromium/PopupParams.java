/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the address a page opens a popup for.
 */
package com.teamdev.jxbrowser.chromium;

public class PopupParams {
    private final String fUrl;

    PopupParams(String url) {
        fUrl = url;
    }

    public String getURL() {
        return fUrl;
    }
}
