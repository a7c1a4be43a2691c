/*
 * Stand-in for the host's Swing extensions: adds items to a context menu that a component builds.
 */
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;

public interface PopupMenuCustomizer {
    void customize(JPopupMenu menu);
}
