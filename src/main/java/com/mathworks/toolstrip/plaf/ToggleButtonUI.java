/*
 * Draws a toggle button pressed while its model is pressed or selected. One stateless delegate
 * serves every toggle button.
 */
package com.mathworks.toolstrip.plaf;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * UI of toolstrip toggle buttons: a selected button is drawn pressed.
 */
public class ToggleButtonUI extends RegularButtonUI {
    /**
     * This single instance serves every button, because createUI ignores its argument.
     */
    private static final ToggleButtonUI TOGGLE_BUTTON_UI = new ToggleButtonUI();

    public static ToggleButtonUI createUI(JComponent c) {
        return TOGGLE_BUTTON_UI;
    }

    @Override
    protected boolean isPressed(AbstractButton b) {
        return b.getModel().isPressed() || b.getModel().isSelected();
    }
}
