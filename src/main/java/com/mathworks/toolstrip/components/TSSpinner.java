/*
 * Sets the theme's text-field font and reports horizontal-only layout, its Swing preferred width
 * in any mode, and column sharing with TSSpinner and TSTextField.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import javax.swing.JSpinner;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip spinner; it shares a column with other spinners and text fields.
 */
public class TSSpinner extends JSpinner implements TSComponent {
    public TSSpinner() {
        // Only the font is set; the background is left as JSpinner's, unlike the toolstrip text
        // fields.
        setFont(ToolstripTheme.getInstance().getTSTextFieldFont());
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        // The mode and height hint are ignored.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        // Accepts only TSSpinner and TSTextField; any other TSComponent, TSComboBox included, gets
        // false.
        return other instanceof TSSpinner || other instanceof TSTextField;
    }

    /*===================================================================================================*/

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }
}
