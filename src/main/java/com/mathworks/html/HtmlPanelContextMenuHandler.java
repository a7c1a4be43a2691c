/*
 * Shows the panel's popup menu at the clicked point on the Swing thread, asking the panel for its
 * current menu builder on every click.
 */
package com.mathworks.html;

import java.awt.Component;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Shows the panel's context menu where the browser was right-clicked.
 */
public class HtmlPanelContextMenuHandler {
    private final HtmlPanel fHtmlPanel;

    HtmlPanelContextMenuHandler(HtmlPanel htmlPanel) {
        fHtmlPanel = htmlPanel;
    }

    /** Does nothing while the panel has no menu builder. */
    public void showContextMenu(final Component invoker, final int x, final int y) {
        // Posting to the event dispatch thread lets any thread call this method and builds the
        // menu where Swing requires it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final HtmlContextMenuBuilder builder = fHtmlPanel.getContextMenuBuilder();
                final JPopupMenu menu = builder == null ? null : builder.buildContextMenu(fHtmlPanel);
                // An empty menu is not shown, and neither is a menu whose invoker has left the
                // screen, because show needs a showing component to find its screen position.
                if (menu != null && menu.getComponentCount() > 0 && invoker.isShowing()) {
                    menu.show(invoker, x, y);
                }
            }
        });
    }
}
