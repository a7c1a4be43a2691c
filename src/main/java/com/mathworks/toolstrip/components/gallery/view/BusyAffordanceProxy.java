/*
 * Wraps one progress bar whose indeterminate mode is the busy signal. start turns the mode on and
 * stop turns it off, and callers place the bar through getComponent.
 */
package com.mathworks.toolstrip.components.gallery.view;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * The indicator a gallery shows while it is busy: a running indeterminate bar.
 */
class BusyAffordanceProxy {
    private final JProgressBar fBar = new JProgressBar();

    BusyAffordanceProxy() {
        fBar.setName("GalleryBusyAffordance");
    }

    JComponent getComponent() {
        return fBar;
    }

    void start() {
        fBar.setIndeterminate(true);
    }

    void stop() {
        fBar.setIndeterminate(false);
    }
}
