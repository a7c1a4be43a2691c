/*
 * Declares what a toolstrip component's UI delegate must supply: the component's preferred width
 * in one layout mode.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;

/**
 * UI delegate of a toolstrip component: measures it in each layout mode.
 */
public interface TSComponentUI {
    int getPreferredWidth(TSComponent component, LayoutMode layoutMode);
}
