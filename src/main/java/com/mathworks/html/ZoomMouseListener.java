/*
 * Maps one wheel event to one zoom action. A negative rotation, with the wheel moved up, picks
 * zoom in, and a positive one picks zoom out. The chosen action runs with a new ActionEvent whose
 * source is the wheel event's source.
 */
package com.mathworks.html;

import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Action;

/**
 * Ctrl and the mouse wheel zoom: up zooms in, down zooms out, through the zoom action group.
 */
public class ZoomMouseListener implements MouseWheelListener {
    private final HtmlActionGroup fZoomActions;

    public ZoomMouseListener(HtmlActionGroup zoomActions) {
        fZoomActions = zoomActions;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Nothing happens when there is no group, when Ctrl is not held, or when the rotation is
        // zero.
        if (fZoomActions == null || !e.isControlDown() || e.getWheelRotation() == 0) {
            return;
        }
        final Action action = fZoomActions.getAction(e.getWheelRotation() < 0
                ? BasicHtmlActions.ZOOM_IN_ACTION_ID : BasicHtmlActions.ZOOM_OUT_ACTION_ID);
        // An action missing from the group, or one that is disabled, is skipped.
        if (action != null && action.isEnabled()) {
            action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
        }
    }
}
