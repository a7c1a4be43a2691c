/*
 * Keeps two flags for the drop-down part beside the inherited button state; the view arms and
 * presses that part, and the release in setDropDownPressed is where the listeners fire. resetState
 * clears both flags along with the inherited state.
 */
package com.mathworks.toolstrip.components;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Model of a split button. Its main part acts as a plain button; its drop-down part has its own
 * armed and pressed state, and a release of that part while armed opens the popup and tells the
 * drop-down listeners.
 */
public class SplitButtonModel extends DropDownButtonModel {
    /**
     * Copy-on-write, so a listener may add or remove listeners while being notified without
     * disturbing the loop.
     */
    private final List<DropDownActionListener> fDropDownListeners = new CopyOnWriteArrayList<DropDownActionListener>();
    private boolean fDropDownArmed;
    private boolean fDropDownPressed;

    @Override
    public void setPressed(boolean p) {
        // Calls originalSetPressed instead of DropDownButtonModel's setPressed, so the main part
        // acts as a plain button.
        originalSetPressed(p);
    }

    public void setDropDownArmed(boolean armed) {
        // Ignored while disabled; state listeners are told only when the value really changes.
        if (fDropDownArmed != armed && isEnabled()) {
            fDropDownArmed = armed;
            fireStateChanged();
        }
    }

    public boolean isDropDownPressed() {
        return fDropDownPressed;
    }

    public void setDropDownPressed(boolean pressed) {
        if (fDropDownPressed == pressed || !isEnabled()) {
            return;
        }
        fDropDownPressed = pressed;
        // Only a release while armed fires; a press, or a release after the pointer has left the
        // part, only updates state.
        if (!pressed && fDropDownArmed) {
            if (getPopupListener() != null) {
                // Selection toggles only when a popup listener is set, so buttons without a popup
                // never change selection here.
                setSelected(!isSelected());
            }
            final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
            for (DropDownActionListener listener : fDropDownListeners) {
                listener.dropDownActionPerformed(event);
            }
        }
        // State listeners hear of the change after the drop-down listeners have run.
        fireStateChanged();
    }

    public void addDropDownActionListener(DropDownActionListener listener) {
        fDropDownListeners.add(listener);
    }

    public void removeDropDownActionListener(DropDownActionListener listener) {
        fDropDownListeners.remove(listener);
    }

    @Override
    protected void resetState() {
        // Clears the drop-down flags as well, so a reset cannot leave that part looking armed or
        // pressed.
        super.resetState();
        fDropDownArmed = false;
        fDropDownPressed = false;
    }
}
