/*
 * Draws a wheel of eight grey spokes and animates it with a Swing timer: each tick advances fStep
 * and repaints, and the paint code shades each spoke by its distance from fStep, so the darkest
 * spoke appears to turn. start and stop flip fBusy, which the paint code checks, so a stopped
 * wheel draws nothing.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A spinning wheel that shows that work is going on; dispose stops its timer for good.
 */
public class DisposableBusyAffordance implements ComponentBuilder, Disposable {
    /**
     * SIZE is both the preferred and minimum size of the component and the base of the spoke
     * lengths.
     */
    private static final int SIZE = 16;
    private static final int SPOKES = 8;
    private static final int STEP_MILLIS = 100;

    private int fStep = 0;
    private boolean fBusy = false;

    private final JComponent fComponent = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            if (!fBusy) {
                return;
            }
            // Works on a copy of the graphics, so the antialiasing, stroke, translation and
            // rotations do not leak into the caller's context; the copy is disposed at the end.
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2.translate(getWidth() / 2.0, getHeight() / 2.0);
            for (int i = 0; i < SPOKES; i++) {
                // In integer arithmetic the spoke at fStep gets 60, the darkest; the next spoke
                // gets 60 + 180*1/8 = 82, and the one just before fStep gets 60 + 180*7/8 = 217.
                final int shade = 60 + 180 * ((i + SPOKES - fStep) % SPOKES) / SPOKES;
                g2.setColor(new Color(shade, shade, shade));
                // With the origin at the centre and SIZE 16, each spoke runs from y = -4 to y = -7
                // before rotation.
                g2.drawLine(0, -SIZE / 4, 0, -SIZE / 2 + 1);
                // Eight rotations of 2π/8 make one full turn, one spoke every 45 degrees.
                g2.rotate(2 * Math.PI / SPOKES);
            }
            g2.dispose();
        }
    };

    /**
     * Swing timers fire on the event dispatch thread, so fStep is changed on the same thread that
     * paints.
     */
    private final Timer fTimer = new Timer(STEP_MILLIS, e -> {
        fStep = (fStep + 1) % SPOKES;
        fComponent.repaint();
    });

    public DisposableBusyAffordance() {
        fComponent.setPreferredSize(new Dimension(SIZE, SIZE));
        fComponent.setMinimumSize(new Dimension(SIZE, SIZE));
        fComponent.setName("busy.affordance"); //$NON-NLS-1$
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    public void start() {
        fBusy = true;
        fTimer.start();
    }

    public void stop() {
        fBusy = false;
        fTimer.stop();
        // One last repaint after the timer stops, so the wheel, now not busy, is cleared.
        fComponent.repaint();
    }

    public boolean isBusy() {
        return fBusy;
    }

    @Override
    public void dispose() {
        stop();
    }
}
