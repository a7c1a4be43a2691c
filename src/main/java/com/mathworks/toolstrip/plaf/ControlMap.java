/*
 * Built once from a content component. collect walks the component tree, records each control's
 * bounds in content coordinates, and the constructor sorts them by x and then y. next and prev
 * step through that order, and right, left, up and down pick the nearest control in a cone. Every
 * move finds the current control from the keyboard focus owner at call time, but positions are a
 * snapshot taken at construction, so the map must be rebuilt after the layout changes.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.desktop.mnemonics.HasMnemonic;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The showing, enabled controls of a tab's content (buttons, text and choice controls, and anything
 * with a key tip) in reading order, by column then row, for
 * moving the keyboard focus among them. The moves start from the control that owns the focus and
 * give null where there is nothing in that direction.
 */
class ControlMap {
    /**
     * One control and where it is in the content.
     */
    static class Control {
        private final JComponent fComponent;
        /**
         * Stored in the content's coordinate space, so controls inside different nested containers
         * can be compared.
         */
        private final Rectangle fBounds;

        private Control(JComponent component, Rectangle bounds) {
            fComponent = component;
            fBounds = bounds;
        }

        JComponent getComponent() {
            return fComponent;
        }
    }

    private final List<Control> fControls = new ArrayList<Control>();

    ControlMap(JComponent content) {
        collect(content, content);
        Collections.sort(fControls, new Comparator<Control>() {
            public int compare(Control a, Control b) {
                // For example, a control at (10,40) sorts before one at (20,0), because x decides
                // first.
                return a.fBounds.x != b.fBounds.x ? a.fBounds.x - b.fBounds.x : a.fBounds.y - b.fBounds.y;
            }
        });
    }

    private void collect(Container container, JComponent content) {
        for (Component child : container.getComponents()) {
            // A hidden child is skipped together with its whole subtree.
            if (!child.isShowing()) {
                continue;
            }
            if (child instanceof AbstractButton || child instanceof JTextComponent || child instanceof JComboBox
                    || child instanceof JSpinner || child instanceof HasMnemonic) {
                // A matching control that is disabled is skipped. Either way the walk does not
                // descend into a matching control, so its own children are never listed.
                if (child.isEnabled()) {
                    fControls.add(new Control((JComponent) child, SwingUtilities.convertRectangle(container, child.getBounds(), content)));
                }
            } else if (child instanceof Container) {
                collect((Container) child, content);
            }
        }
    }

    List<Control> getControls() {
        return Collections.unmodifiableList(fControls);
    }

    Control first() {
        return fControls.isEmpty() ? null : fControls.get(0);
    }

    JComponent next() {
        final int index = currentIndex();
        // With no focused control the index is -1, so next gives the first control and prev gives
        // null.
        return index + 1 < fControls.size() ? fControls.get(index + 1).fComponent : null;
    }

    JComponent prev() {
        final int index = currentIndex();
        return index > 0 ? fControls.get(index - 1).fComponent : null;
    }

    JComponent right() {
        return nearest(1, 0);
    }

    JComponent left() {
        return nearest(-1, 0);
    }

    JComponent up() {
        return nearest(0, -1);
    }

    JComponent down() {
        return nearest(0, 1);
    }

    private int currentIndex() {
        final Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        for (int i = 0; i < fControls.size(); i++) {
            // Uses descent rather than equality, so focus inside a compound control, such as a
            // combo box's editor, maps to that control. The first match in sort order wins.
            if (owner != null && SwingUtilities.isDescendingFrom(owner, fControls.get(i).fComponent)) {
                return i;
            }
        }
        return -1;
    }

    /** The closest control whose centre lies in the direction (dx, dy) from the current one. */
    private JComponent nearest(int dx, int dy) {
        final int index = currentIndex();
        if (index < 0) {
            // With no current control, every direction moves to the first control.
            return fControls.isEmpty() ? null : fControls.get(0).fComponent;
        }
        final Rectangle from = fControls.get(index).fBounds;
        JComponent best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Control control : fControls) {
            // Long arithmetic keeps the squared distance below from overflowing.
            final long ddx = (long) control.fBounds.getCenterX() - (long) from.getCenterX();
            final long ddy = (long) control.fBounds.getCenterY() - (long) from.getCenterY();
            // A control counts as ahead only if it lies inside a cone around the direction. Moving
            // right from a control 20 pixels high, a control 30 to the right and 20 lower passes,
            // because 40 ≤ 30 + 20. The current control has a zero offset, so it never qualifies.
            final boolean ahead = dx != 0 ? ddx * dx > 0 && Math.abs(ddy) * 2 <= Math.abs(ddx) + from.height
                                          : ddy * dy > 0 && Math.abs(ddx) * 2 <= Math.abs(ddy) + from.width;
            final long distance = ddx * ddx + ddy * ddy;
            // A strict comparison, so on a tie the control earlier in sort order is kept.
            if (ahead && distance < bestDistance) {
                best = control.fComponent;
                bestDistance = distance;
            }
        }
        return best;
    }
}
