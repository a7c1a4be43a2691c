/*
 * Holds a cell's position, its colormap index and its current color, and fills its rectangle with
 * that color when painted.
 */
package com.mathworks.page.cmapeditor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One entry of the colormap as the editor shows it: a colored cell in the row.
 */
public class CMColorCell {
    private final Rectangle fBounds;
    /**
     * The entry's position in the colormap; it is fixed for the cell's life, while the color can
     * change.
     */
    private final int fIndex;
    private Color fColor;

    public CMColorCell(int x, int y, int width, int height, int index, Color color) {
        fBounds = new Rectangle(x, y, width, height);
        fIndex = index;
        fColor = color;
    }

    public Rectangle getBounds() {
        // Returns a copy, so callers cannot move the cell by changing the rectangle they get.
        return new Rectangle(fBounds);
    }

    public int getIndex() {
        return fIndex;
    }

    public Color getColor() {
        return fColor;
    }

    public void setColor(Color color) {
        fColor = color;
    }

    void paint(Graphics g) {
        g.setColor(fColor);
        g.fillRect(fBounds.x, fBounds.y, fBounds.width, fBounds.height);
    }
}
