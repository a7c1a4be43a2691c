/*
 * Builds one action group holding a zoom-in and a zoom-out action, both tied to the same browser.
 * Each action locks that browser and zooms only while ActiveBrowserRegistry reports it active, so
 * a click on an inactive browser does nothing.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.HtmlActionGroup;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;

/**
 * Zoom in and zoom out on one browser.
 */
class ZoomActions {
    private final HtmlActionGroup fGroup = new HtmlActionGroup(BasicHtmlActions.ZOOM_ACTIONS);

    ZoomActions(final Browser browser) {
        // The labels are read once, here; a missing bundle or key makes construction fail with
        // MissingResourceException.
        final ResourceBundle bundle = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
        fGroup.addAction(BasicHtmlActions.ZOOM_IN_ACTION_ID, new AbstractAction(bundle.getString("zoom.label.in")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The lock is the browser object itself, so the active check and the zoom run as
                // one step against any other code that synchronizes on the same browser.
                synchronized (browser) {
                    if (ActiveBrowserRegistry.isActive(browser)) {
                        browser.zoomIn();
                    }
                }
            }
        });
        fGroup.addAction(BasicHtmlActions.ZOOM_OUT_ACTION_ID, new AbstractAction(bundle.getString("zoom.label.out")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                synchronized (browser) {
                    if (ActiveBrowserRegistry.isActive(browser)) {
                        browser.zoomOut();
                    }
                }
            }
        });
    }

    HtmlActionGroup getZoomActionGroup() {
        return fGroup;
    }
}
