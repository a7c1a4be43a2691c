/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the browser's new status text.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StatusEvent {
    private final Browser fBrowser;
    private final String fText;

    public StatusEvent(Browser browser, String text) {
        fBrowser = browser;
        fText = text;
    }

    public Browser getBrowser() {
        return fBrowser;
    }

    public String getText() {
        return fText;
    }
}
