/*
 * Figure window-rect handler that sends outer-bounds changes and component notifications to the
 * figure client, and only on the event dispatch thread.
 */
package com.mathworks.hg.peer;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * WindowRectHandler for HG2 figures
 *
 */
public class HG2WindowRectHandler extends WindowRectHandlerImpl {

    /**
     * Clamps a negative width or height to 0 in the rectangle passed in, and returns that same
     * object.
     */
    protected Rectangle adjustSizeToBeValid(Rectangle outerRect) {
        outerRect.width = Math.max(outerRect.width, 0);
        outerRect.height = Math.max(outerRect.height, 0);
        return outerRect;
    }

    public boolean setOuterBounds(Rectangle outerRect) {
        assert SwingUtilities.isEventDispatchThread() : "Must call HG2WindowRectHandleer::setOuterBounds from event dispatch thread";
        fFigureClient.setPosition(outerRect);
        // Always returns false after handing the position to the figure client.
        return false;
    }

    public void componentChanged(boolean consumed, int type, int margin) {
        assert SwingUtilities.isEventDispatchThread() : "Must call HG2WindowRectHandleer::componentChanged from event dispatch thread";

        // The notification keeps the margin only if consumed is true and otherwise stores 0. The
        // client sees it before the superclass handling runs.
        JavaComponentNotification note = new JavaComponentNotification(consumed, type, margin);
        fFigureClient.handleNotification(note);

        super.componentChanged(consumed, type, margin);
    }
}
