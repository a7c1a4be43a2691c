/*
 * Button model whose press toggles its selected state while a popup listener is installed, so
 * successive presses alternate between selected and unselected. Installing a listener clears the
 * armed and pressed state.
 */
package com.mathworks.toolstrip.components;

import javax.swing.DefaultButtonModel;

/**
 * Button model representing a dropdown button.
 *
 */
public class DropDownButtonModel extends DefaultButtonModel {
    private PopupListener fPopupListener;

    @Override
    public void setPressed(boolean p) {
        // Repeated or disabled presses change nothing, so selection flips once per actual press.
        if ((isPressed() == p) || !isEnabled()) {
            return;
        }

        // Only the press toggles selection; release leaves it alone.
        if (p && getPopupListener() != null) {
            // Flip selected state (already positively checked for enabled)
            setSelected(!isSelected());
        }

        originalSetPressed(p);
    }

    protected void originalSetPressed(boolean p) {
        super.setPressed(p);
    }

    public PopupListener getPopupListener() {
        return fPopupListener;
    }

    public void setPopupListener(PopupListener listener) {
        fPopupListener = listener;
        // The release through setPressed(false) never toggles selection.
        resetState();
    }

    protected void resetState() {
        setArmed(false);
        setPressed(false);
    }
}
