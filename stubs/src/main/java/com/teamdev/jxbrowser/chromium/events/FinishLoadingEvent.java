/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a frame finished loading an address.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FinishLoadingEvent extends FrameLoadEvent {
    private final String fValidatedUrl;

    public FinishLoadingEvent(Browser browser, boolean mainFrame, String validatedUrl) {
        super(browser, mainFrame);
        fValidatedUrl = validatedUrl;
    }

    public String getValidatedURL() {
        return fValidatedUrl;
    }
}
