/*
 * Keeps the check box delegate's painting and swaps only the checked and unchecked icons for radio
 * ones. One instance is shared.
 */
package com.mathworks.toolstrip.plaf;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * UI of toolstrip radio buttons: a check box UI with round marks.
 */
public class ToolstripRadioButtonUI extends ToolstripCheckBoxUI {
    /**
     * Every radio button shares it, because createUI returns it whatever component asks.
     */
    private static final ToolstripRadioButtonUI RADIO_BUTTON_UI = new ToolstripRadioButtonUI();

    public static ToolstripRadioButtonUI createUI(JComponent c) {
        return RADIO_BUTTON_UI;
    }

    @Override
    protected Icon getCheckedIcon() {
        return ToolstripIcons.RADIO_CHECKED.getIcon();
    }

    @Override
    protected Icon getUnCheckedIcon() {
        return ToolstripIcons.RADIO_UNCHECKED.getIcon();
    }
}
