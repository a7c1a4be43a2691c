/*
 * Used as a Swing Timer listener. Each tick computes the next point on the line from start to end,
 * and the last tick stops the timer and reports completion. An instance runs once, because its
 * step count is never reset.
 */
package com.mathworks.toolstrip.components.gallery.popupview;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Moves an animation target in a straight line, one step per tick of the timer it listens to,
 * and stops that timer at the end.
 */
class Animator implements ActionListener {
    /**
     * The animation takes this many timer ticks.
     */
    private static final int STEPS = 12;

    private final AnimationTarget fTarget;
    private final Point fStart;
    private final Point fEnd;
    private int fStep;

    Animator(AnimationTarget target, Point start, Point end) {
        fTarget = target;
        fStart = start;
        fEnd = end;
    }

    public void actionPerformed(ActionEvent e) {
        if (fStep == 0) {
            fTarget.animationStart();
        }
        fStep++;
        // Integer linear interpolation. Example: for x going from 0 to 100, step 1 gives 100*1/12
        // = 8, and step 12 gives exactly 100.
        fTarget.setAnimationLocation(new Point(fStart.x + (fEnd.x - fStart.x) * fStep / STEPS,
                fStart.y + (fEnd.y - fStart.y) * fStep / STEPS));
        if (fStep >= STEPS) {
            ((Timer) e.getSource()).stop();
            fTarget.animationComplete();
        }
    }
}
