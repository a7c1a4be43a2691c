/*
 * Stand-in for the host's Swing widget library: the cursors shown while dragging, AWT's own drag
 * cursors.
 */
package com.mathworks.mwswing.datatransfer;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;

public final class MJDragCursorUtilities {
    private MJDragCursorUtilities() {
    }

    /** The cursor for a drop action (a DnDConstants action); another value gives the no-drop cursor. */
    public static Cursor getCursor(int action) {
        switch (action) {
            case DnDConstants.ACTION_COPY:
                return DragSource.DefaultCopyDrop;
            case DnDConstants.ACTION_MOVE:
                return DragSource.DefaultMoveDrop;
            case DnDConstants.ACTION_LINK:
                return DragSource.DefaultLinkDrop;
            default:
                return DragSource.DefaultCopyNoDrop;
        }
    }

    /** The image dragged along on the Mac; none elsewhere. */
    public static Image getMacImageToDrag() {
        return null;
    }
}
