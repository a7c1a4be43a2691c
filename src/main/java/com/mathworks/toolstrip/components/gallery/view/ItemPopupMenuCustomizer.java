/*
 * Callback given a gallery item's context menu and the item it belongs to, so it can add entries.
 */
package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.toolstrip.components.gallery.model.Item;

import javax.swing.JPopupMenu;

/**
 * Adds items to the context menu of a gallery item.
 */
public interface ItemPopupMenuCustomizer {
    void customize(JPopupMenu menu, Item item);
}
