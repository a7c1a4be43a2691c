/*
 * Extends EventListener so it fits standard Swing listener lists.
 */
package com.mathworks.toolstrip.components.popups;

import java.util.EventListener;

/**
 * Told when an item of a popup list is chosen.
 */
public interface ListActionListener extends EventListener {
    void listItemSelected(ListActionEvent event);
}
