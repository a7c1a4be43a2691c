/*
 * Shares one manager across all registered components, so at most one callout shows at a time:
 * register attaches a mouse listener whose enter shows and whose exit or press hides. show first
 * disposes any current overlay, then builds fresh content from the client's provider and places it
 * as a popup overlay just below the component, keeping that overlay in fShowing for the next hide.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.desktop.overlay.Overlay;
import com.mathworks.desktop.overlay.OverlayConstraints;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.util.Disposer;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Shows a callout tooltip under a registered component while the mouse is over it, when the
 * component's client has a content provider.
 */
public final class CalloutToolTipManager {
    private static final CalloutToolTipManager sInstance = new CalloutToolTipManager();

    /**
     * The overlay on screen, or null; replaced on every show and cleared on every hide.
     */
    private Overlay fShowing;

    /**
     * A component that may show a callout tooltip.
     */
    public interface Client {
        JComponent getComponent();

        /** Null when the component has only a plain tooltip. */
        ToolTipContentProvider getToolTipContentProvider();
    }

    private CalloutToolTipManager() {
    }

    public static CalloutToolTipManager getInstance() {
        return sInstance;
    }

    public void register(final Client client) {
        client.getComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                show(client);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hide();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // A press also hides, so the callout goes away as soon as the component is
                // clicked.
                hide();
            }
        });
    }

    private void show(Client client) {
        // Hides first, so a previous callout is gone even when this client has nothing to show.
        hide();
        final ToolTipContentProvider provider = client.getToolTipContentProvider();
        final JComponent component = client.getComponent();
        final OverlayManager manager = OverlayManagers.get(component);
        // Without a provider, or when the component has no overlay manager, nothing is shown and
        // fShowing stays null.
        if (provider != null && manager != null) {
            // Content is created anew on every show, never reused.
            final JComponent content = provider.createToolTipContent();
            content.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            // Converts the component's bottom-left corner into its window's coordinates; e.g. a
            // component at (40, 10) in the window and 24 high gives (40, 34).
            final Point below = SwingUtilities.convertPoint(component, 0, component.getHeight(),
                    SwingUtilities.getWindowAncestor(component));
            final OverlayConstraints constraints = OverlayConstraints.popup(component, content);
            // The callout takes the content's preferred size at that point.
            constraints.setBounds(new Rectangle(below, content.getPreferredSize()));
            constraints.setAllowMultiSelect(true);
            fShowing = manager.addOverlay(content, constraints);
        }
    }

    private void hide() {
        Disposer.dispose(fShowing);
        // Clearing the field after disposing keeps a later hide from disposing the same overlay
        // again.
        fShowing = null;
    }
}
