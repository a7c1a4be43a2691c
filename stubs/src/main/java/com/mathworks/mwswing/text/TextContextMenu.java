/*
 * Stand-in for the host's Swing widget library: the context menu of a text component, with cut,
 * copy, paste and select all acting on the component it is shown for.
 */
package com.mathworks.mwswing.text;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class TextContextMenu extends JPopupMenu {
    private JTextComponent target;

    public TextContextMenu() {
        add(new AbstractAction("Cut") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (target != null) {
                    target.cut();
                }
            }
        });
        add(new AbstractAction("Copy") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (target != null) {
                    target.copy();
                }
            }
        });
        add(new AbstractAction("Paste") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (target != null) {
                    target.paste();
                }
            }
        });
        addSeparator();
        add(new AbstractAction("Select All") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (target != null) {
                    target.selectAll();
                }
            }
        });
    }

    @Override
    public void show(Component invoker, int x, int y) {
        target = invoker instanceof JTextComponent ? (JTextComponent) invoker : null;
        super.show(invoker, x, y);
    }
}
