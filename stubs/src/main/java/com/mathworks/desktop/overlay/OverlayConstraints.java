/*
 * Stand-in for the desktop host's overlays: where and how a popup overlay is shown. Without bounds a
 * popup takes its preferred size below the invoker's left edge.
 */
package com.mathworks.desktop.overlay;

import com.mathworks.util.Predicate;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class OverlayConstraints {
    private final JComponent fInvoker;
    private Rectangle fBounds;
    private boolean fAllowMultiSelect;
    private Predicate<MouseEvent> fShouldConsumeDismissEvent;

    private OverlayConstraints(JComponent invoker) {
        fInvoker = invoker;
    }

    public static OverlayConstraints popup(JComponent invoker, JComponent content) {
        return new OverlayConstraints(invoker);
    }

    /**
     * A popup at the given corner of the anchor moved by (dx, dy); a negative width or height keeps
     * the content's own.
     */
    public static OverlayConstraints popup(JComponent anchor, AnchorPosition position, int dx, int dy, int width, int height) {
        final OverlayConstraints constraints = new OverlayConstraints(anchor);
        constraints.fBounds = new Rectangle(dx, anchor.getHeight() + dy, width, height);
        constraints.fRelativeToInvoker = true;
        return constraints;
    }

    private boolean fRelativeToInvoker;

    /** Bounds in the coordinates of the invoker's window. */
    public void setBounds(Rectangle bounds) {
        fBounds = new Rectangle(bounds);
        fRelativeToInvoker = false;
    }

    public void setAllowMultiSelect(boolean allowMultiSelect) {
        fAllowMultiSelect = allowMultiSelect;
    }

    public void setShouldConsumeDismissEvent(Predicate<MouseEvent> shouldConsume) {
        fShouldConsumeDismissEvent = shouldConsume;
    }

    JComponent getInvoker() {
        return fInvoker;
    }

    boolean isAllowMultiSelect() {
        return fAllowMultiSelect;
    }

    boolean shouldConsumeDismissEvent(MouseEvent event) {
        return fShouldConsumeDismissEvent == null || fShouldConsumeDismissEvent.accept(event);
    }

    /** The bounds in the coordinates of the given layered pane. */
    Rectangle getBounds(JComponent content, JComponent layeredPane) {
        final Rectangle bounds = fBounds == null ? new Rectangle(0, fInvoker.getHeight(), -1, -1) : new Rectangle(fBounds);
        final Point origin;
        if (fBounds == null || fRelativeToInvoker) {
            origin = SwingUtilities.convertPoint(fInvoker, bounds.x, bounds.y, layeredPane);
        } else {
            origin = SwingUtilities.convertPoint(SwingUtilities.getWindowAncestor(fInvoker), bounds.x, bounds.y, layeredPane);
        }
        bounds.setLocation(origin);
        if (bounds.width < 0) {
            bounds.width = content.getWidth() > 0 ? content.getWidth() : content.getPreferredSize().width;
        }
        if (bounds.height < 0) {
            bounds.height = content.getPreferredSize().height;
        }
        return bounds;
    }
}
