package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.text.TextContextMenu;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * {@link TextContextMenu} that keeps the visibility of the frame glass pane
 * unchanged when the menu is shown.
 */
public class GlassPaneTextContextMenu extends TextContextMenu {

    @Override
    public void show(final Component invoker, final int x, final int y) {
        boolean glassPaneVisible = false;
        // Only a JFrame root is handled. For other roots, such as dialogs, the menu shows without
        // restoring any glass pane.
        final Component rootPane = SwingUtilities.getRoot(invoker);
        if (rootPane instanceof JFrame) {
            glassPaneVisible = ((JFrame) rootPane).getGlassPane().isVisible();
        }

        // Show the context menu
        super.show(invoker, x, y);

        // After the context menu is displayed, leave the glass pane as it was
        if (rootPane instanceof JFrame) {
            ((JFrame) rootPane).getGlassPane().setVisible(glassPaneVisible);
        }
    }
}
