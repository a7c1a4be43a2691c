/*
 * Skips painting while the button is disabled, so its space in the layout stays blank rather than
 * collapsing. The action it is built from supplies its text, icon and enabled state.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Graphics;

import javax.swing.Action;

/**
 * A flat button that is drawn only while enabled, so it keeps its place but disappears when
 * disabled.
 */
class DisappearingButton extends MJButton {
    DisappearingButton(Action action) {
        super(action);
        // Applies toolbar button styling.
        MJToolBar.configureButton(this);
    }

    @Override
    public void paint(Graphics g) {
        if (isEnabled()) {
            super.paint(g);
        }
    }
}
