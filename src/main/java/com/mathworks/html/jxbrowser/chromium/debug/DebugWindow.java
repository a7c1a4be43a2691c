/*
 * Opens the developer tools page of a browser in a separate 900 by 600 frame titled with the
 * debugging URL. The URL is read on the calling thread, and the frame is built later on the event
 * dispatch thread.
 */
package com.mathworks.html.jxbrowser.chromium.debug;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A window showing the developer tools of a browser; none opens when the browser offers none.
 */
final class DebugWindow {
    private DebugWindow() {
    }

    static void open(BrowserView browserView) {
        final String debugUrl = browserView.getBrowser().getRemoteDebuggingURL();
        if (debugUrl == null) {
            return;
        }
        // Swing components are built on the event dispatch thread; debugUrl is final so the
        // runnable can capture it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final Browser debugBrowser = new Browser();
                final JFrame frame = new JFrame(debugUrl);
                // Closing disposes this frame rather than only hiding it.
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                frame.getContentPane().add(new BrowserView(debugBrowser));
                frame.setSize(900, 600);
                frame.setVisible(true);
                debugBrowser.loadURL(debugUrl);
            }
        });
    }
}
