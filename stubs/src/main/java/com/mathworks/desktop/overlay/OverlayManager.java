/*
 * Stand-in for the desktop host's overlays: shows overlays in the popup layer of one window's
 * layered pane. A mouse press in the window outside every overlay and its invoker closes it.
 */
package com.mathworks.desktop.overlay;

import com.mathworks.util.Disposer;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class OverlayManager {
    private final JLayeredPane fLayeredPane;
    private final List<PopupOverlay> fOverlays = new ArrayList<PopupOverlay>();
    private final AWTEventListener fDismissListener = new AWTEventListener() {
        public void eventDispatched(AWTEvent event) {
            final MouseEvent mouseEvent = (MouseEvent) event;
            if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED && !isInOverlay(mouseEvent.getComponent())) {
                for (PopupOverlay overlay : new ArrayList<PopupOverlay>(fOverlays)) {
                    final Component invoker = overlay.fConstraints.getInvoker();
                    if (SwingUtilities.getRoot(mouseEvent.getComponent()) == SwingUtilities.getRoot(fLayeredPane)
                            && !SwingUtilities.isDescendingFrom(mouseEvent.getComponent(), invoker)) {
                        if (overlay.fConstraints.shouldConsumeDismissEvent(mouseEvent)) {
                            mouseEvent.consume();
                        }
                        removeOverlay(overlay);
                    }
                }
            }
        }
    };

    OverlayManager(JLayeredPane layeredPane) {
        fLayeredPane = layeredPane;
    }

    public Overlay addOverlay(JComponent content, OverlayConstraints constraints) {
        if (fOverlays.isEmpty()) {
            Toolkit.getDefaultToolkit().addAWTEventListener(fDismissListener, AWTEvent.MOUSE_EVENT_MASK);
        }
        final PopupOverlay overlay = new PopupOverlay(content, constraints);
        fOverlays.add(overlay);
        content.setBounds(constraints.getBounds(content, fLayeredPane));
        fLayeredPane.add(content, JLayeredPane.POPUP_LAYER, 0);
        content.revalidate();
        content.repaint();
        return overlay;
    }

    /** Disposes the overlay and what is registered under it. */
    public void removeOverlay(Overlay overlay) {
        Disposer.dispose(overlay);
    }

    /** Gives the overlay its preferred size again. */
    public void packOverlay(Overlay overlay) {
        final JComponent content = overlay.getComponent();
        content.setSize(content.getPreferredSize());
        content.revalidate();
        content.repaint();
    }

    public void removePopups() {
        for (PopupOverlay overlay : new ArrayList<PopupOverlay>(fOverlays)) {
            removeOverlay(overlay);
        }
    }

    /** Closes the popups that do not allow several selections. */
    public void removeSingleSelectPopups() {
        for (PopupOverlay overlay : new ArrayList<PopupOverlay>(fOverlays)) {
            if (!overlay.fConstraints.isAllowMultiSelect()) {
                removeOverlay(overlay);
            }
        }
    }

    private boolean isInOverlay(Component component) {
        for (PopupOverlay overlay : fOverlays) {
            if (component != null && SwingUtilities.isDescendingFrom(component, overlay.fContent)) {
                return true;
            }
        }
        return false;
    }

    private final class PopupOverlay implements Overlay {
        private final JComponent fContent;
        private final OverlayConstraints fConstraints;

        private PopupOverlay(JComponent content, OverlayConstraints constraints) {
            fContent = content;
            fConstraints = constraints;
        }

        public JComponent getComponent() {
            return fContent;
        }

        public void dispose() {
            if (fOverlays.remove(this)) {
                fLayeredPane.remove(fContent);
                fLayeredPane.repaint(fContent.getBounds());
                if (fOverlays.isEmpty()) {
                    Toolkit.getDefaultToolkit().removeAWTEventListener(fDismissListener);
                }
            }
        }
    }
}
