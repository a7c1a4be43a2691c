/*
 * Constants only; the cell for index i starts at x = X0 + i * CELL_W.
 */
package com.mathworks.page.cmapeditor;

/**
 * The layout of the colormap editor's view, in pixels: a row of color cells, one per colormap
 * entry, with the color markers under it.
 */
final class CMED {
    /** Left edge of the first cell. */
    static final int X0 = 12;
    static final int CELL_W = 4;
    static final int CELL_H = 40;
    /** Top edge of the cells. */
    static final int CCELL_Y = 10;
    /** Top edge of the markers. */
    static final int CMKR_Y = CCELL_Y + CELL_H + 2;
    static final int MARKER_W = 9;
    static final int MARKER_H = 14;

    private CMED() {
    }
}
