/*
 * Stand-in for the host's Swing extensions: a component that builds its own context menu and lets a
 * customizer add to it.
 */
package com.mathworks.mwswing;

public interface CustomizablePopupMenu {
    void setCustomizer(PopupMenuCustomizer customizer);
}
