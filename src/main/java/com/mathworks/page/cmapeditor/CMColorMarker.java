/*
 * Stores a marker's cell position, cell index, color and selection. Its bounds are computed from
 * the position on each call, and paint draws from those bounds. The copy constructor duplicates
 * every field, selection included, so a copy can change without affecting the original.
 */
package com.mathworks.page.cmapeditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A marker under a color cell: the cells between two markers are interpolated from the markers'
 * colors. The markers at the first and last cell are end markers, which stay in place.
 */
public class CMColorMarker {
    /**
     * Fixed at construction; CMEditView never starts a drag for an end marker.
     */
    private final boolean fEndMarker;
    private int fX;
    private int fY;
    private int fCellindex;
    private Color fColor;
    private boolean fSelected;

    /**
     * @param x the left edge of the marker's cell
     */
    public CMColorMarker(boolean endMarker, int x, int y, int cellindex, Color color) {
        fEndMarker = endMarker;
        fX = x;
        fY = y;
        fCellindex = cellindex;
        fColor = color;
    }

    public CMColorMarker(CMColorMarker marker) {
        this(marker.fEndMarker, marker.fX, marker.fY, marker.fCellindex, marker.fColor);
        fSelected = marker.fSelected;
    }

    public boolean isEndMarker() {
        return fEndMarker;
    }

    /**
     * The marker's area: centered under its cell.
     */
    public Rectangle getBounds() {
        // E.g. a cell at x 12 gives a left edge of 12 + 2 - 4 = 10, so the 9-pixel marker spans 10
        // to 18 and is centred on 14, the middle of the 4-pixel cell.
        return new Rectangle(fX + CMED.CELL_W / 2 - CMED.MARKER_W / 2, fY, CMED.MARKER_W, CMED.MARKER_H);
    }

    public void modifyPos(int x, int y) {
        fX = x;
        fY = y;
    }

    public int getCellindex() {
        return fCellindex;
    }

    public void setCellindex(int cellindex) {
        fCellindex = cellindex;
    }

    public Color getColor() {
        return fColor;
    }

    public void setColor(Color color) {
        fColor = color;
    }

    public boolean isSelected() {
        return fSelected;
    }

    public void setSelected(boolean selected) {
        fSelected = selected;
    }

    /**
     * An arrow pointing up at the cell over a box of the marker's color; a selected marker is
     * outlined thicker.
     */
    void paint(Graphics g) {
        final Rectangle b = getBounds();
        // The top third of the height is the arrow head: for the 14-pixel marker tip is 4, so the
        // point sits at the top centre and the sides start 4 pixels lower.
        final int tip = b.height / 3;
        final Polygon shape = new Polygon(new int[]{b.x + b.width / 2, b.x + b.width, b.x + b.width, b.x, b.x},
                new int[]{b.y, b.y + tip, b.y + b.height, b.y + b.height, b.y + tip}, 5);
        g.setColor(fColor);
        g.fillPolygon(shape);
        g.setColor(fSelected ? Color.RED : Color.BLACK);
        g.drawPolygon(shape);
        if (fSelected) {
            g.drawRect(b.x - 1, b.y - 1, b.width + 2, b.height + 2);
        }
    }
}
