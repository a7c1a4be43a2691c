/*
 * Separates building popup content from showing it: the control passes itself and a callback, and
 * the listener calls the callback's show with the content.
 */
package com.mathworks.toolstrip.components;

import javax.swing.JComponent;

/**
 * Supplies the content of a popup when a drop-down control opens.
 */
public interface PopupListener {
    /** Builds the popup content for the source and hands it to the callback, now or later. */
    void onPopupEvent(JComponent source, PopupCallback callback);

    /**
     * Shows popup content.
     */
    interface PopupCallback {
        void show(JComponent content);
    }
}
