/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the dialog handler of a view.
 */
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.DialogHandler;

public class DefaultDialogHandler implements DialogHandler {
    /**
     * The view is ignored and no dialog is ever shown here, while the real handler opens Swing
     * dialogs over the view.
     */
    public DefaultDialogHandler(BrowserView view) {
    }
}
