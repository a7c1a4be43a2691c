/*
 * Zeroes all four insets and the vertical spacing that StyleGuidePanel reads, so the content sits
 * flush with the panel's edges and its components touch.
 */
package com.mathworks.toolbox.distcomp.ui.panel;

/**
 * A style guide panel without margins or spacing of its own, for nesting panels and components
 * inside other style guide panels.
 */
public class StyleGuideEmptyPanel extends StyleGuidePanel {
    @Override
    protected int getLeftInset() {
        return 0;
    }

    @Override
    protected int getRightInset() {
        return 0;
    }

    @Override
    protected int getTopInset() {
        return 0;
    }

    @Override
    protected int getBottomInset() {
        return 0;
    }

    @Override
    protected int getVerticalComponentSpacing() {
        return 0;
    }
}
