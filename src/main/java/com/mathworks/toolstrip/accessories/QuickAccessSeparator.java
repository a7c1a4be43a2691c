/*
 * A plain toolbar separator set apart only by the fixed component name given in its constructor.
 */
package com.mathworks.toolstrip.accessories;

import javax.swing.JToolBar;

/**
 * Separator between groups of tools on a quick access bar.
 */
public class QuickAccessSeparator extends JToolBar.Separator {
    public QuickAccessSeparator() {
        setName("QuickAccessSeparator");
    }
}
