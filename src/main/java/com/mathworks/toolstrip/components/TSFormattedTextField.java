/*
 * Applies the toolstrip theme's text-field font and text background at construction and answers
 * the TSComponent questions: horizontal layouts only, its Swing preferred width in any mode, and
 * column sharing with TSTextField, TSFormattedTextField and TSComboBox.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import javax.swing.JFormattedTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip text field for formatted values; it shares a column with other text fields and combo boxes.
 */
public class TSFormattedTextField extends JFormattedTextField implements TSComponent {
    public TSFormattedTextField() {
        this("");
    }

    public TSFormattedTextField(String text) {
        super(text);
        setFont(ToolstripTheme.getInstance().getTSTextFieldFont());
        setBackground(ToolstripTheme.getInstance().getTextBackground());
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // Masking any request with HORIZONTAL_ONLY_CAPABILITIES gives {HORIZONTAL}; e.g.
        // VERTICAL_NO_LABELS_LAYOUT becomes {HORIZONTAL}, so the label is never dropped.
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        // The mode and height hint are ignored; the width is Swing's preferred width.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        return (other instanceof TSTextField) || (other instanceof TSFormattedTextField) || (other instanceof TSComboBox);
    }

    /*===================================================================================================*/

    @Override
    public String toString() {
        // The description comes from LAFUtil instead of JComponent's default string.
        return LAFUtil.getComponentDescription(this);
    }
}
