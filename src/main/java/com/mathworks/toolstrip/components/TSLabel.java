/*
 * Sets the theme's label font and reports horizontal-only layout, its Swing preferred width in any
 * mode, and willingness to share a column with every other component.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * Toolstrip label; it shares a column with any component.
 */
public class TSLabel extends JLabel implements TSComponent {
    public TSLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        setFont(ToolstripTheme.getInstance().getTSLabelFont());
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // Any request masked with this gives {HORIZONTAL}.
        return LayoutMode.HORIZONTAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        // Returns true for every other component, including TSPanel and TSTextArea, which
        // themselves accept none.
        return true;
    }

    /*===================================================================================================*/

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }
}
