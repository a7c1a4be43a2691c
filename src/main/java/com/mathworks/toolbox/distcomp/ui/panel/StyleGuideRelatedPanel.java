package com.mathworks.toolbox.distcomp.ui.panel;

/**
 * Tighter layout for related components. Spacing 3 splits into 1 below and 2 above, and the zero
 * top inset lets the first line sit flush with the top.
 */
public class StyleGuideRelatedPanel extends AbstractStyleGuidePanel {
    /**
     * @return column where labels are placed.
     */
    @Override
    protected int getLabelColumn() {
        return 0;
    }
    
    /**
     * @return column where components are placed.
     */
    @Override
    protected int getComponentColumn() {
        return 1;
    }
    
    /**
     * @return left inset allowed, expressed in pixels.
     */
    @Override
    protected int getLeftInset() {
        return 2;
    }
    
    /**
     * @return right inset allowed, expressed in pixels.
     */
    @Override
    protected int getRightInset() {
        return 5;
    }
    
    /**
     * @return top inset allowed, expressed in pixels.
     */
    @Override
    protected int getTopInset() {
        return 0; 
    }
    
    /**
     * @return bottom inset allowed, expressed in pixels.
     */
    @Override
    protected int getBottomInset() {
        return 5;
    }

    /**
     * @return vertical spacing between components (non-related), expressed in pixels.
     */
    @Override
    protected int getVerticalComponentSpacing() {
        return 3;
    }
}
