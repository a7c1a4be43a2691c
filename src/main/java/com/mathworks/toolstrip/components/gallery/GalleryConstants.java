/*
 * Holds the gallery's layout sizes in static finals. Each value is read from the toolstrip size
 * table once, when the class is first initialized, and stays fixed after that.
 */
package com.mathworks.toolstrip.components.gallery;

import com.mathworks.toolstrip.plaf.ToolstripSize;

/**
 * Margins and gaps of gallery layouts, in scaled pixels.
 */
public final class GalleryConstants {
    public static final int HMARGIN = ToolstripSize.GALLERY_HORIZONTAL_MARGIN.get();
    public static final int HGAP = ToolstripSize.GALLERY_HORIZONTAL_GAP.get();
    public static final int VMARGIN = ToolstripSize.GALLERY_VERTICAL_MARGIN.get();
    public static final int VGAP = ToolstripSize.GALLERY_VERTICAL_GAP.get();
    /** Thickness of the line that shows where a dragged item will land. */
    public static final int INDICATOR_THICKNESS = ToolstripSize.GALLERY_DRAG_INDICATOR_THICKNESS.get();

    /**
     * The private constructor keeps other classes from creating instances.
     */
    private GalleryConstants() {
    }
}
