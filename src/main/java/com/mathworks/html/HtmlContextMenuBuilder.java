/*
 * HtmlPanelContextMenuHandler calls this again on every right click, on the Swing thread.
 */
package com.mathworks.html;

import javax.swing.JPopupMenu;

/**
 * Builds the context menu an HtmlPanel shows on a right click; null means no menu.
 */
public interface HtmlContextMenuBuilder {
    JPopupMenu buildContextMenu(HtmlPanel htmlPanel);
}
