/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the browser's new status text.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StatusEvent {
    private final String fText;

    public StatusEvent(Browser browser, String text) {
        fText = text;
    }

    public String getText() {
        return fText;
    }
}
