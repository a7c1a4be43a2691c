/*
 * Stand-in for the host's Swing extensions: a JFrame that Escape may close, and the lookup of the
 * frame that holds a component.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class MJFrame extends JFrame {
    private static final String CLOSE_ON_ESCAPE = "MJFrame.closeOnEscape";

    public MJFrame() {
    }

    public MJFrame(String title) {
        super(title);
    }

    /** Escape hides the frame as its close button would. */
    public void setCloseOnEscapeEnabled(boolean enabled) {
        final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        if (enabled) {
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, CLOSE_ON_ESCAPE);
            getRootPane().getActionMap().put(CLOSE_ON_ESCAPE, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
        } else {
            getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(escape);
        }
    }

    /** The MJFrame that holds the component, or null. */
    public static MJFrame getFrame(Component component) {
        if (component instanceof MJFrame) {
            return (MJFrame) component;
        }
        final Object window = component == null ? null : SwingUtilities.getWindowAncestor(component);
        return window instanceof MJFrame ? (MJFrame) window : null;
    }
}
