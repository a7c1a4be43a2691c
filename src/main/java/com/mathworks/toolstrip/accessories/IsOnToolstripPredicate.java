/*
 * Asks TSRobot for the toolstrip that owns the event's component and accepts the event only when
 * such a toolstrip exists and that component is its component or lies inside it.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.util.Predicate;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Accepts mouse events on a toolstrip's component or inside it.
 */
public class IsOnToolstripPredicate implements Predicate<MouseEvent> {
    public boolean accept(MouseEvent event) {
        final Toolstrip toolstrip = TSRobot.getToolstripFor(event.getComponent());
        return toolstrip != null && SwingUtilities.isDescendingFrom(event.getComponent(), toolstrip.getComponent());
    }
}
