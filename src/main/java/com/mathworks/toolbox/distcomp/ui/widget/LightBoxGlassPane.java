/*
 * Dims every part of the window except the light box's rectangle, and lets mouse input reach only
 * that rectangle. Swing delivers a mouse event to the deepest component that has mouse listeners,
 * so the pane's own listeners catch every event over the window. Events whose point falls inside
 * the light box are converted and dispatched to the component beneath them, and all other events
 * are dropped. Painting and passing on both use lightBoxBounds(), so the dimmed area and the
 * blocked area always match.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A glass pane that dims its window except for one component, the light box, and keeps the
 * mouse from the dimmed part while it shows. The light box stays usable: mouse events over it are
 * passed on to the component under the pointer.
 */
public class LightBoxGlassPane extends JComponent {
    /**
     * The black fill is drawn at 35 percent opacity, so the window stays visible beneath it.
     */
    private static final float DIM_ALPHA = 0.35f;

    private final JComponent fLightBox;

    public LightBoxGlassPane(JComponent lightBox) {
        fLightBox = lightBox;
        // The pane is not opaque, so Swing paints what lies beneath it and only the four dimmed
        // bands are drawn over that.
        setOpaque(false);
        // One adapter serves the mouse, motion and wheel listeners, so every kind of mouse event
        // goes through passOn.
        final MouseAdapter passOnOverLightBox = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                passOn(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                passOn(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                passOn(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                passOn(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                passOn(e);
            }

            @Override
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
                passOn(e);
            }
        };
        addMouseListener(passOnOverLightBox);
        addMouseMotionListener(passOnOverLightBox);
        addMouseWheelListener(passOnOverLightBox);
        addKeyListener(new KeyAdapter() { });
    }

    /** Where the light box is, in the glass pane's coordinates. */
    private Rectangle lightBoxBounds() {
        // While either component is hidden, the rectangle is empty at (0,0). No point is then
        // inside it, so every event is dropped, and paintComponent dims the whole pane because its
        // second fill covers the full height.
        if (!fLightBox.isShowing() || !isShowing()) {
            return new Rectangle();
        }
        // getBounds() is in the parent's coordinates, so the rectangle is converted from the
        // parent to this pane.
        return SwingUtilities.convertRectangle(fLightBox.getParent(), fLightBox.getBounds(), this);
    }

    private void passOn(MouseEvent e) {
        // Clicks on the dimmed part stop here, so nothing under it reacts.
        if (!lightBoxBounds().contains(e.getPoint())) {
            return;
        }
        final java.awt.Point inLightBox = SwingUtilities.convertPoint(this, e.getPoint(), fLightBox);
        // The deepest component at the point gets the event. Where none is found, the event is
        // dropped.
        final java.awt.Component target = SwingUtilities.getDeepestComponentAt(fLightBox, inLightBox.x, inLightBox.y);
        if (target != null) {
            // convertMouseEvent makes the point relative to the target, as if the event had
            // happened on it directly.
            target.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, target));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A copy is drawn on, so the composite and colour changes do not reach the caller's
        // Graphics; the copy is disposed at the end.
        final Graphics2D g2 = (Graphics2D) g.create();
        final Rectangle box = lightBoxBounds();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, DIM_ALPHA));
        g2.setColor(Color.BLACK);
        // Four bands go round the box: top, bottom, left and right. For a 400x300 pane and a box
        // at (100,50) sized 200x100, they are y 0-50 full width, y 150-300 full width, x 0-100 at
        // y 50-150, and x 300-400 at y 50-150.
        g2.fillRect(0, 0, getWidth(), box.y);
        g2.fillRect(0, box.y + box.height, getWidth(), getHeight() - box.y - box.height);
        g2.fillRect(0, box.y, box.x, box.height);
        g2.fillRect(box.x + box.width, box.y, getWidth() - box.x - box.width, box.height);
        g2.dispose();
    }
}
