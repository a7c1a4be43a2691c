/*
 * Wraps a button configured by MJToolBar.configureButton whose action listener asks the factory
 * for a new menu on every press and shows it at the button's left edge.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.apache.commons.collections15.Factory;

/**
 * A button that shows a menu made afresh by its factory at each press, below the button or,
 * when above is set, over it.
 */
public class PopupMenuButton implements ComponentBuilder {
    private final JButton fButton;

    public PopupMenuButton(String text, final Factory<JPopupMenu> menuFactory, final boolean above) {
        fButton = new MJButton(text);
        MJToolBar.configureButton(fButton);
        fButton.addActionListener(e -> {
            final JPopupMenu menu = menuFactory.create();
            // The menu's top goes at the button's height to open below it, or at minus the menu's
            // preferred height so that it ends at the button's top; e.g. a 120-pixel menu opens at
            // y = -120.
            final int y = above ? -menu.getPreferredSize().height : fButton.getHeight();
            menu.show(fButton, 0, y);
        });
    }

    @Override
    public JButton getComponent() {
        return fButton;
    }
}
