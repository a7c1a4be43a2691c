/*
 * Disposes the help browser as soon as the user asks to close its window.
 */
package com.mathworks.help.helpui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Releases the help browser when its window closes.
 */
class HelpBrowserWindowListener extends WindowAdapter {
    private final HelpBrowser fHelpBrowser;

    HelpBrowserWindowListener(HelpBrowser helpBrowser) {
        fHelpBrowser = helpBrowser;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Runs on the close request itself, before the window is actually closed.
        fHelpBrowser.dispose();
    }
}
