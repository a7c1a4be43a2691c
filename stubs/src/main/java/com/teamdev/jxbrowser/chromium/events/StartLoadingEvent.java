/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a frame starts loading an address.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StartLoadingEvent extends FrameLoadEvent {
    private final String fValidatedUrl;

    public StartLoadingEvent(Browser browser, boolean mainFrame, String validatedUrl) {
        super(browser, mainFrame);
        fValidatedUrl = validatedUrl;
    }
}
