/*
 * A panel uses this to build its browser support, connected to the given listeners, and to delay
 * work until that support's component exists.
 */
package com.mathworks.html;

import java.awt.Component;

/**
 * Builds the browser support behind an HtmlPanel.
 */
public interface HtmlPanelSupportFactory {

    HtmlPanelSupport buildSupport(BrowserListeners listeners);

    /** Calls the listener once the support's component exists, at once if it already does. */
    void doWhenPanelCreated(ComponentCreatedListener listener);

    interface ComponentCreatedListener {
        void panelCreated(Component component);
    }
}
