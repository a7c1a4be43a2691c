package com.mathworks.toolbox.distcomp.ui.panel;

/**
 * Standard spacing in fixed pixels, not resolution-scaled like HORZDIST_LABEL_COMPONENT. Spacing
 * 10 splits into 5 below one line and 5 above the next. Single-component lines start at column 0.
 */
public class StyleGuidePanel extends AbstractStyleGuidePanel {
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
        return 10;
    }
    
    /**
     * @return right inset allowed, expressed in pixels.
     */
    @Override
    protected int getRightInset() {
        return 10;
    }
    
    /**
     * @return top inset allowed, expressed in pixels.
     */
    @Override
    protected int getTopInset() {
        return 10; 
    }
    
    /**
     * @return bottom inset allowed, expressed in pixels.
     */
    @Override
    protected int getBottomInset() {
        return 10;
    }

    /**
     * @return vertical spacing between components (non-related), expressed in pixels.
     */
    @Override
    protected int getVerticalComponentSpacing() {
        return 10;
    }
}
