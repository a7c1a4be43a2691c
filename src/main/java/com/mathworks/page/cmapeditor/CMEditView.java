/*
 * Paints and hit-tests from copies of the model's cell and marker lists taken under each list's
 * lock, so it never iterates a list while it changes. Mouse input becomes model calls: a press
 * selects or inserts a marker, each drag step moves the dragged marker's cell index and
 * re-interpolates the two segments next to it, and a release may push the colormap to MATLAB. The
 * view repaints on every model notification and keeps only one state of its own, the marker being
 * dragged.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.mwswing.MJPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the editor's color cells and markers and edits the markers with the mouse: a press
 * selects a marker, dragging moves an inner marker between its neighbours, a double click edits
 * its color, and a click under a cell with no marker adds one there. Moving over the cells shows
 * the cell's index, data value and color in the frame.
 */
public class CMEditView extends MJPanel implements Observer {
    private final CMEditor fEditor;
    /**
     * Set on a press on an inner marker and cleared on every release; null means no drag is in
     * progress.
     */
    private CMColorMarker fDragged;

    public CMEditView(CMEditor editor) {
        fEditor = editor;
        setName("cmedit.view");
        setBackground(Color.WHITE);
        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressed(e.getPoint(), e.getClickCount());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                dragged(e.getPoint());
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                released();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                moved(e.getPoint());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                fEditor.getFrame().setFeedbackTextBlank();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public void updateViewSize(int cells) {
        // E.g. 64 cells give a width of 2*12 + 64*4 = 280, with an X0 margin on each side, and a
        // height of 52 + 14 + 10 = 76.
        setPreferredSize(new Dimension(2 * CMED.X0 + cells * CMED.CELL_W, CMED.CMKR_Y + CMED.MARKER_H + 10));
        revalidate();
        repaint();
    }

    @Override
    public void update(Observable model, Object bounds) {
        repaint();
    }

    private List<Object> snapshot(List<?> list) {
        synchronized (list) {
            return new ArrayList<Object>(list);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final CMEditModel model = fEditor.getModel();
        for (Object cell : snapshot(model.getColorCellList())) {
            ((CMColorCell) cell).paint(g);
        }
        for (Object marker : snapshot(model.getColorMarkerList())) {
            ((CMColorMarker) marker).paint(g);
        }
    }

    /** The cell index under x, kept within the colormap. */
    private int cellAt(int x) {
        final int cells = fEditor.getModel().getColorCellListSize();
        // E.g. x 20 gives (20 - 12) / 4 = 2, while x 5 gives -7 / 4 = -1, which is clamped to 0.
        // Past the last cell the index clamps to cells - 1, and with no cells it is 0.
        return Math.max(0, Math.min(cells - 1, (x - CMED.X0) / CMED.CELL_W));
    }

    private CMColorMarker markerAt(Point p) {
        for (Object marker : snapshot(fEditor.getModel().getColorMarkerList())) {
            if (((CMColorMarker) marker).getBounds().contains(p)) {
                return (CMColorMarker) marker;
            }
        }
        return null;
    }

    void pressed(Point p, int clicks) {
        final CMEditModel model = fEditor.getModel();
        final CMColorMarker marker = markerAt(p);
        // Every other selected marker is deselected first, so at most one stays selected.
        for (Object other : snapshot(model.getColorMarkerList())) {
            if (other != marker && ((CMColorMarker) other).isSelected()) {
                model.setColorMarkerSelected((CMColorMarker) other, false);
            }
        }
        if (marker != null) {
            model.setColorMarkerSelected(marker, true);
            model.setSelectedColorMarker(marker);
            fDragged = marker.isEndMarker() ? null : marker;
            // The second press of a double click opens the color chooser for the marker just
            // selected.
            if (clicks == 2) {
                model.chooseSelectedMarkerColor();
            }
        } else if (p.y >= CMED.CMKR_Y && model.getColorCellListSize() > 0) {
            addMarker(cellAt(p.x));
        } else {
            model.setSelectedColorMarker(null);
        }
    }

    /**
     * Adds a marker of the cell's color at the cell, in its place among the markers, unless one
     * is there already.
     */
    void addMarker(int cellIndex) {
        final CMEditModel model = fEditor.getModel();
        final List<Object> markers = snapshot(model.getColorMarkerList());
        int position = 0;
        // position stops at the first marker whose cell index is not below cellIndex, e.g. markers
        // at 0, 20 and 63 with cell 30 give 2.
        while (position < markers.size() && ((CMColorMarker) markers.get(position)).getCellindex() < cellIndex) {
            position++;
        }
        // No marker is added before the first marker, after the last one, or on a cell that
        // already has one. In the example above position 2 passes all three tests, so the new
        // marker goes between 20 and 63.
        if (position == 0 || position == markers.size() || ((CMColorMarker) markers.get(position)).getCellindex() == cellIndex) {
            return;
        }
        final Color color = ((CMColorCell) snapshot(model.getColorCellList()).get(cellIndex)).getColor();
        final CMColorMarker marker = new CMColorMarker(false, CMED.X0 + cellIndex * CMED.CELL_W, CMED.CMKR_Y, cellIndex, color);
        model.addColorMarker(position, marker);
        model.setColorMarkerSelected(marker, true);
        model.setSelectedColorMarker(marker);
    }

    void dragged(Point p) {
        if (fDragged == null) {
            return;
        }
        final CMEditModel model = fEditor.getModel();
        final List<Object> markers = snapshot(model.getColorMarkerList());
        final int position = markers.indexOf(fDragged);
        // Only inner markers move; a position of -1, 0 or the last one returns without a change.
        if (position <= 0 || position >= markers.size() - 1) {
            return;
        }
        // The range stops one cell short of each neighbour, e.g. neighbours at 10 and 20 allow 11
        // to 19, so markers never share or cross a cell.
        final int low = ((CMColorMarker) markers.get(position - 1)).getCellindex() + 1;
        final int high = ((CMColorMarker) markers.get(position + 1)).getCellindex() - 1;
        final int cell = Math.max(low, Math.min(high, cellAt(p.x)));
        if (cell != fDragged.getCellindex()) {
            model.setColorMarkerCellindex(fDragged, cell);
            model.updateColorCellsBetweenMarkers((CMColorMarker) markers.get(position - 1), fDragged, false);
            model.updateColorCellsBetweenMarkers(fDragged, (CMColorMarker) markers.get(position + 1), false);
        }
    }

    void released() {
        // Any release after a press on an inner marker sends the model to MATLAB when auto-update
        // is on, even when the marker did not move.
        if (fDragged != null && fEditor.getAutoUpdate()) {
            fEditor.getModel().sendMatlabUpdate();
        }
        fDragged = null;
    }

    private void moved(Point p) {
        final CMEditModel model = fEditor.getModel();
        if (p.y < CMED.CCELL_Y || p.y > CMED.CCELL_Y + CMED.CELL_H || p.x < CMED.X0
                || p.x >= CMED.X0 + model.getColorCellListSize() * CMED.CELL_W) {
            fEditor.getFrame().setFeedbackTextBlank();
            return;
        }
        final int index = cellAt(p.x);
        final Color color = ((CMColorCell) snapshot(model.getColorCellList()).get(index)).getColor();
        final float[] rgb = color.getRGBColorComponents(null);
        final float[] hsv = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // The index is shown one-based, and the RGB and HSV components are fractions from 0 to 1.
        fEditor.getFrame().setFeedbackText(index + 1, model.getCDataAtColormapIndex(index), rgb[0], rgb[1], rgb[2], hsv[0], hsv[1], hsv[2]);
    }
}
