/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a load event of one frame.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FrameLoadEvent extends LoadEvent {
    private final boolean fMainFrame;

    public FrameLoadEvent(Browser browser, boolean mainFrame) {
        super(browser);
        fMainFrame = mainFrame;
    }

    public boolean isMainFrame() {
        return fMainFrame;
    }
}
