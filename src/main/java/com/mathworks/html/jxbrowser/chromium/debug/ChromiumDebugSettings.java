/*
 * Holds a browser view and a port number, set once and never changed; only code of this package
 * can create one, and the port is stored as given, without checks.
 */
package com.mathworks.html.jxbrowser.chromium.debug;

import com.teamdev.jxbrowser.chromium.swing.BrowserView;

/**
 * A browser made with remote debugging on, and its debugging port.
 */
public class ChromiumDebugSettings {
    private final BrowserView fBrowserView;
    private final int fPort;

    ChromiumDebugSettings(BrowserView browserView, int port) {
        fBrowserView = browserView;
        fPort = port;
    }

    public BrowserView getBrowser() {
        return fBrowserView;
    }

    public int getPort() {
        return fPort;
    }
}
