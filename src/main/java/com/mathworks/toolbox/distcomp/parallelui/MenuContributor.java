/*
 * Called while a popup menu is being built: the implementer adds items to menu and can use event
 * to see where the click was.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A component that adds its own items to the context menu shown by a mouse event over it.
 */
interface MenuContributor
{
    void contributeToMenu(JPopupMenu menu, MouseEvent event);
}
