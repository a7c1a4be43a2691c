/*
 * Sets the theme's text-area font and text background and reports vertical-only layout, its Swing
 * preferred width in any mode, and no column sharing.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip text area; it takes the full height of its section.
 */
public class TSTextArea extends JTextArea implements TSComponent {
    public TSTextArea() {
        this("");
    }

    public TSTextArea(String text) {
        super(text);
        setFont(ToolstripTheme.getInstance().getTextAreaFont());
        setBackground(ToolstripTheme.getInstance().getTextBackground());
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // Any request masked with this gives {VERTICAL}.
        return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        // The height hint is ignored, so the width does not change with the height a section
        // offers.
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        // Refuses every other component, a TSLabel included.
        return false;
    }

    /*===================================================================================================*/

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }
}
