/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the title of the page loaded.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class TitleEvent {
    private final String fTitle;

    public TitleEvent(Browser browser, String title) {
        fTitle = title;
    }

    public String getTitle() {
        return fTitle;
    }
}
