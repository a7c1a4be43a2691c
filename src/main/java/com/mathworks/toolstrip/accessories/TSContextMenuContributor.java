/*
 * Declares the callback through which a component adds its own items to a toolstrip context menu,
 * given the menu being built and the mouse event that opened it.
 */
package com.mathworks.toolstrip.accessories;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A component, or the client property "toolstrip-context-menu-contributor" of one, that adds items
 * to the toolstrip context menu opened on it or inside it.
 */
public interface TSContextMenuContributor {
    void contributeToToolsripContextMenu(JPopupMenu menu, MouseEvent event);
}
