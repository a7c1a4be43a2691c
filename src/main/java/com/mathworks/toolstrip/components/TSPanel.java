/*
 * Makes the panel non-opaque in both constructors so what lies behind it shows through, and
 * reports vertical-only layout, its Swing preferred width in any mode, and no column sharing.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.plaf.LAFUtil;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * Transparent toolstrip panel that takes the full height of its section.
 */
public class TSPanel extends JPanel implements TSComponent {
    public TSPanel() {
        setOpaque(false);
    }

    public TSPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }

    /*======================================= TSComponent methods =======================================*/

    @NotNull
    @Override
    public LayoutMode getSupportedLayoutMode() {
        // Masking any request with VERTICAL_ONLY_CAPABILITIES gives {VERTICAL}, so the panel is
        // always laid out vertically.
        return LayoutMode.VERTICAL_ONLY_CAPABILITIES;
    }

    @Override
    public int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint) {
        return getPreferredSize().width;
    }

    @Override
    public boolean canBeGroupedWith(@NotNull TSComponent other) {
        // Refuses every other component, another TSPanel included.
        return false;
    }

    /*===================================================================================================*/

    @Override
    public String toString() {
        return LAFUtil.getComponentDescription(this);
    }
}
