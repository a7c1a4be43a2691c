/*
 * Tests the colormap editor and its model. One test builds and shows an editor on the event thread
 * with an 8-entry gray map. It then presses the mouse inside the marker row to add a marker,
 * recolors that marker, and checks the interpolated cells on both sides and the cdata mapping. The
 * other test counts the markers the model would place for a map in RGB and in HSV.
 */
package com.mathworks.page.cmapeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class CMEditorTest {

    /**
     * Entry i gets i/(entries-1) in all three channels, so 8 entries run 0, 1/7, ..., 1. With a
     * single entry this would be 0/0.
     */
    private static double[][] gray(int entries) {
        final double[][] map = new double[entries][3];
        for (int i = 0; i < entries; i++) {
            java.util.Arrays.fill(map[i], i / (double) (entries - 1));
        }
        return map;
    }

    @Test
    public void aMarkerAddedAndRecoloredRecolorsTheCellsOnBothSides() throws Exception {
        final CMEditor[] editor = new CMEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new CMEditor();
            editor[0].setColorMap(gray(8));
            // The limits 0 to 8 over 8 entries make colormap index 4 correspond to cdata 4.0,
            // which is checked at the end.
            editor[0].setColorLimits(new double[]{0, 8});
            editor[0].show();
        });
        try {
            // A fresh editor starts with two markers.
            assertEquals(2, editor[0].getModel().getColorMarkerListSize());
            SwingUtilities.invokeAndWait(() -> {
                final CMEditView view = editor[0].getView();
                // The press lands one pixel inside cell 3 and just inside the marker row, using
                // button 1, and is dispatched to the view on the event thread.
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0,
                        CMED.X0 + 3 * CMED.CELL_W + 1, CMED.CMKR_Y + 2, 1, false, MouseEvent.BUTTON1));
                editor[0].getModel().setSelectedMarkerColor(new double[]{1, 0, 0});
            });
            assertEquals(3, editor[0].getModel().getColorMarkerListSize());
            assertEquals(3, editor[0].getModel().getSelectedColorMarker().getCellindex());
            final double[][] map = editor[0].getModel().getColormap();
            assertArrayEquals(new double[]{1, 0, 0}, map[3], 1e-6);
            // Cell 2 lies two thirds of the way from the black end marker at 0 to the red marker
            // at 3, so it gets (2/3, 0, 0).
            assertArrayEquals(new double[]{2 / 3.0, 0, 0}, map[2], 1e-6);
            // Cell 5 lies halfway between red at 3 and white at 7, so it gets (1, 0.5, 0.5).
            assertArrayEquals(new double[]{1, 0.5, 0.5}, map[5], 1e-6);
            assertEquals(4.0, editor[0].getModel().getCDataAtColormapIndex(4), 0);
        } finally {
            SwingUtilities.invokeAndWait(editor[0]::dispose);
        }
    }

    @Test
    public void markersGoWhereTheSlopeChangesInTheColorSpaceThatNeedsFewer() {
        final double[][] hot = {{0, 0, 0}, {0.5, 0, 0}, {1, 0, 0}, {1, 0.5, 0}, {1, 1, 0}};
        // In this hot-style map, red rises first and then green rises, so the slope changes once
        // and one marker is expected. A linear gray ramp needs none.
        assertEquals(1, CMEditModel.testRGBNumberOfMarkers(hot));
        assertEquals(0, CMEditModel.testRGBNumberOfMarkers(gray(16)));
        final double[][] hues = new double[5][];
        for (int i = 0; i < 5; i++) {
            final float[] rgb = java.awt.Color.getHSBColor(i * 0.2f, 1, 1).getRGBColorComponents(null);
            hues[i] = new double[]{rgb[0], rgb[1], rgb[2]};
        }
        // Hues spaced evenly change linearly in HSV but bend in RGB, so HSV is expected to need
        // fewer markers.
        assertEquals(true, CMEditModel.testHSVNumberOfMarkers(hues) < CMEditModel.testRGBNumberOfMarkers(hues));
    }
}
