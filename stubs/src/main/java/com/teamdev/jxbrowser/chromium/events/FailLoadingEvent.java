/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a frame could not load an address.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FailLoadingEvent extends FrameLoadEvent {
    private final NetError fErrorCode;
    private final String fValidatedUrl;

    public FailLoadingEvent(Browser browser, boolean mainFrame, NetError errorCode, String validatedUrl) {
        super(browser, mainFrame);
        fErrorCode = errorCode;
        fValidatedUrl = validatedUrl;
    }

    public NetError getErrorCode() {
        return fErrorCode;
    }

    public String getValidatedURL() {
        return fValidatedUrl;
    }
}
