/*
 * Chooses the component once, at construction. When the browser has a remote debugging URL, a
 * second browser loads that URL beside it in a horizontal split pane; otherwise the given view
 * itself is the component.
 */
package com.mathworks.html.jxbrowser.chromium.debug;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * The browser on the left and its developer tools on the right; only the browser when it offers
 * no developer tools.
 */
class DebugSplitPane {
    private final JComponent fComponent;

    DebugSplitPane(BrowserView browserView) {
        final String debugUrl = browserView.getBrowser().getRemoteDebuggingURL();
        if (debugUrl == null) {
            fComponent = browserView;
        } else {
            final Browser debugBrowser = new Browser();
            final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, browserView, new BrowserView(debugBrowser));
            // When the pane is resized, the left side takes 60% of the extra width.
            splitPane.setResizeWeight(0.6);
            fComponent = splitPane;
            debugBrowser.loadURL(debugUrl);
        }
    }

    JComponent getComponent() {
        return fComponent;
    }
}
