/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): an event of the page's render process.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class RenderEvent {
    private final Browser fBrowser;

    public RenderEvent(Browser browser) {
        fBrowser = browser;
    }

    public Browser getBrowser() {
        return fBrowser;
    }
}
