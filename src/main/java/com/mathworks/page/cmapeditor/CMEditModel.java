/*
 * Keeps the editable model behind a colormap editor: one colour cell per colormap row, plus a
 * sparse, ordered list of marker nodes. Cells between each pair of neighbouring markers are filled
 * by interpolation in RGB or HSV. Loading a map places markers only where the row-to-row change
 * bends. Editing a marker recolours the cells on either side of it. The resulting map is sent to
 * MATLAB through the editor's queue. Per-object caches, keyed by the editor's current object, let
 * an unedited map be sent back exactly as MATLAB supplied it. Observers receive the bounds of
 * every changed cell or marker so they can repaint just that area.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CMEditModel extends Observable {
    /**
     * Largest allowed change in slope, per channel and per row step, before a row counts as a bend
     * and gets a marker. For rows 0, 0.5, 0.6 the slopes are 0.5 then 0.1; they differ by 0.4,
     * which is more than 0.005, so the middle row gets a marker.
     */
    private static double CTOL = 0.005D;
    public static int CSPACE_RGB = 0;
    public static int CSPACE_HSV = 1;
    /**
     * Cleared by dispose(); the frame-update runnable in setSelectedColorMarker checks it for null
     * because that runnable may run after disposal.
     */
    private CMEditor editor;
    /**
     * Colour cells in colormap-row order, so list position equals cell index.
     * updateColorCellsBetweenMarkers and getCMap rely on this.
     */
    List colorCellList;
    /**
     * Markers in ascending cell-index order. The first and last markers sit on the two end rows;
     * recalcCells interpolates between each neighbouring pair.
     */
    List colorMarkerList;
    /**
     * Count of cells added by the latest load. It is the divisor in getCDataAtColormapIndex and is
     * passed to the view for sizing.
     */
    int ccSize;
    private CMColorMarker selectedCMarker;
    private int selectedCMarkerIndex;
    /**
     * Last map read back from the cells by getColormap or sendMatlabUpdate.
     */
    private double[][] dblcmap;
    /**
     * Deep copy of the map to return to on reset. It is also returned by getColormap while the
     * cells still match the Java cache.
     */
    private double[][] oldcmap;
    private double[] clim;
    private double[] oldclim;
    /**
     * Either CSPACE_RGB or CSPACE_HSV. It picks the interpolation used by
     * updateColorCellsBetweenMarkers and which cache slots are read and written.
     */
    private int cspace;
    /**
     * Graphics context held only while setSelectedMarkerColor or deleteSelectedMarkers runs; it is
     * disposed and set to null at their end.
     */
    private Graphics2D g2;
    /**
     * One set of cached maps per editor object. Entries are made lazily by getCurrentCache and
     * dropped by deleteCacheFor.
     */
    private HashMap<Object, CMEditModel.ColormapCache> fCacheMap;

    void dispose() {
        this.editor = null;
    }

    /**
     * Both lists are synchronized LinkedLists, so single add, remove and get calls are serialized.
     * Iteration over them is not locked by the code shown.
     */
    public CMEditModel(CMEditor editor) {
        this.colorCellList = null;
        this.colorMarkerList = null;
        this.ccSize = 0;
        this.selectedCMarker = null;
        this.selectedCMarkerIndex = -1;
        this.clim = new double[2];
        this.oldclim = new double[2];
        this.cspace = CSPACE_RGB;
        this.fCacheMap = new HashMap();
        this.editor = editor;
        this.colorCellList = Collections.synchronizedList(new LinkedList());
        this.colorMarkerList = Collections.synchronizedList(new LinkedList());
    }

    /**
     * Rebuilds cells and markers in the current colour space. Unlike setBestColorMapModel, it
     * keeps cspace and leaves the MATLAB cache alone.
     */
    public void setColorMapModel(double[][] cmap) {
        if(this.cspace == CSPACE_RGB) {
            this.setColorMapModelRGB(cmap);
        } else {
            this.setColorMapModelHSV(cmap);
        }

        // Clearing the selection also queues the frame to disable the edit and delete controls.
        this.setSelectedColorMarker((CMColorMarker)null);
        // Auto-update is switched off around recalcCells so the rebuild doesn't send the map to
        // MATLAB; the caller's setting is restored afterwards.
        boolean autoUpdate = this.editor.getAutoUpdate();
        this.editor.setAutoUpdate(false);
        this.recalcCells();
        this.editor.setAutoUpdate(autoUpdate);
    }

    /**
     * Returns the cache for the editor's current object, creating an empty one on first use. A
     * null current object is a valid HashMap key.
     */
    private CMEditModel.ColormapCache getCurrentCache() {
        Object currentObject = this.editor.getCurrentObject();
        if(!this.fCacheMap.containsKey(currentObject)) {
            this.fCacheMap.put(currentObject, new CMEditModel.ColormapCache());
        }

        return this.fCacheMap.get(currentObject);
    }

    /**
     * Loads a map in whichever space needs fewer inner markers; a tie goes to RGB. For a linear
     * gray ramp both counts are zero, so RGB is chosen.
     */
    public void setBestColorMapModel(double[][] cmap) {
        if(cmap == null) {
            throw new Error("Colormap must not be empty");
        } else {
            if(testRGBNumberOfMarkers(cmap) <= testHSVNumberOfMarkers(cmap)) {
                this.setColorMapModelRGB(cmap);
                // cspace is set before setMLCache and recalcCells because both choose their cache
                // slot from it. The RGB and HSV builders themselves don't read it.
                this.cspace = CSPACE_RGB;
                this.editor.getFrame().setInterpModeCombo(0);
            } else {
                this.setColorMapModelHSV(cmap);
                this.cspace = CSPACE_HSV;
                this.editor.getFrame().setInterpModeCombo(1);
            }

            this.setSelectedColorMarker((CMColorMarker)null);
            // The map exactly as given is kept as the MATLAB cache, so sendMatlabUpdate can resend
            // it unchanged while the user hasn't edited.
            this.setMLCache(cmap);
            boolean autoUpdate = this.editor.getAutoUpdate();
            this.editor.setAutoUpdate(false);
            this.recalcCells();
            this.editor.setAutoUpdate(autoUpdate);
        }
    }

    /**
     * Builds one cell per row and a marker at each end row and at each inner row where the RGB
     * slope bends by more than CTOL. The lists are cleared and reused in place.
     */
    public void setColorMapModelRGB(double[][] cmap) {
        // The incoming map is copied first, so a later reset returns to it.
        this.setOldCmap(cmap);
        if(this.colorCellList != null) {
            this.clearColorCells();
            this.ccSize = 0;
        }

        if(this.colorMarkerList != null) {
            this.clearColorMarkers();
        }

        this.selectedCMarker = null;
        // Cells and markers are laid out left to right, CELL_W apart, starting at X0.
        int x = CMED.X0;
        int markerY = CMED.CMKR_Y;
        int cellY = CMED.CCELL_Y;
        int cellWidth = CMED.CELL_W;
        int cellHeight = CMED.CELL_H;

        for(int index = 0; index < cmap.length; ++index) {
            this.addColorCell(new CMColorCell(x, cellY, cellWidth, cellHeight, index, new Color((float)cmap[index][0], (float)cmap[index][1], (float)cmap[index][2])));
            ++this.ccSize;
            // Only inner rows have both a previous and a next step to compare; the end rows always
            // get a marker. A one-row map therefore gets a single marker.
            if(index != 0 && index != cmap.length - 1) {
                double prevDelta0 = cmap[index][0] - cmap[index - 1][0];
                double prevDelta1 = cmap[index][1] - cmap[index - 1][1];
                double prevDelta2 = cmap[index][2] - cmap[index - 1][2];
                double nextDelta0 = cmap[index + 1][0] - cmap[index][0];
                double nextDelta1 = cmap[index + 1][1] - cmap[index][1];
                double nextDelta2 = cmap[index + 1][2] - cmap[index][2];
                if(Math.abs(prevDelta0 - nextDelta0) > CTOL || Math.abs(prevDelta1 - nextDelta1) > CTOL || Math.abs(prevDelta2 - nextDelta2) > CTOL) {
                    this.addColorMarker(new CMColorMarker(false, x, markerY, index, new Color((float)cmap[index][0], (float)cmap[index][1], (float)cmap[index][2])));
                }
            } else {
                // The true flag marks the marker as an end node.
                this.addColorMarker(new CMColorMarker(true, x, markerY, index, new Color((float)cmap[index][0], (float)cmap[index][1], (float)cmap[index][2])));
            }

            x += CMED.CELL_W;
        }

        // The view is told the new cell count so it can resize.
        this.editor.getView().updateViewSize(this.ccSize);
    }

    /**
     * Same layout as the RGB builder, but bends are detected on the HSV form of the map, with an
     * extra cut on accumulated hue. This builder swaps in fresh lists instead of clearing the old
     * ones in place.
     */
    public void setColorMapModelHSV(double[][] cmap) {
        this.setOldCmap(cmap);
        if(this.colorCellList != null) {
            this.clearColorCells();
            this.colorCellList = null;
            this.ccSize = 0;
        }

        if(this.colorMarkerList != null) {
            this.clearColorMarkers();
            this.colorMarkerList = null;
        }

        this.colorCellList = Collections.synchronizedList(new LinkedList());
        this.colorMarkerList = Collections.synchronizedList(new LinkedList());
        this.selectedCMarker = null;
        // The returned array is used, not the one passed in, because the MATLAB path allocates a
        // new array.
        double[][] hsv = cmedRGB2HSV(cmap, new double[cmap.length][3]);
        int x = CMED.X0;
        int markerY = CMED.CMKR_Y;
        int cellY = CMED.CCELL_Y;
        int cellWidth = CMED.CELL_W;
        int cellHeight = CMED.CELL_H;
        // Accumulated hue change since the last marker
        double hueRun = 0.0D;

        for(int index = 0; index < cmap.length; ++index) {
            this.addColorCell(new CMColorCell(x, cellY, cellWidth, cellHeight, index, new Color((float)cmap[index][0], (float)cmap[index][1], (float)cmap[index][2])));
            ++this.ccSize;
            if(index != 0 && index != cmap.length - 1) {
                double prevDelta0 = hsv[index][0] - hsv[index - 1][0];
                double prevDelta1 = hsv[index][1] - hsv[index - 1][1];
                double prevDelta2 = hsv[index][2] - hsv[index - 1][2];
                double nextDelta0 = hsv[index + 1][0] - hsv[index][0];
                double nextDelta1 = hsv[index + 1][1] - hsv[index][1];
                double nextDelta2 = hsv[index + 1][2] - hsv[index][2];
                hueRun += prevDelta0;
                // hueRun is signed, so its magnitude is tested and hue moving either way forces a
                // marker. The cut at 0.4 keeps each span under the half-circle, beyond which the
                // shorter-way hue interpolation would rebuild the span going the other way round.
                if(Math.abs(prevDelta0 - nextDelta0) > CTOL || Math.abs(prevDelta1 - nextDelta1) > CTOL || Math.abs(prevDelta2 - nextDelta2) > CTOL || Math.abs(hueRun + nextDelta0) > 0.4D) {
                    this.addColorMarker(new CMColorMarker(false, x, markerY, index, new Color((float)cmap[index][0], (float)cmap[index][1], (float)cmap[index][2])));
                    // A new marker starts a new span, so the hue run restarts from zero.
                    hueRun = 0.0D;
                }
            } else {
                this.addColorMarker(new CMColorMarker(true, x, markerY, index, new Color((float)cmap[index][0], (float)cmap[index][1], (float)cmap[index][2])));
            }

            x += CMED.CELL_W;
        }

        this.editor.getView().updateViewSize(this.ccSize);
    }

    /**
     * Counts the inner markers the RGB builder would place, applying the same slope test without
     * building anything. Maps with fewer than three rows give zero.
     */
    protected static int testRGBNumberOfMarkers(double[][] cmap) {
        assert cmap != null;

        int count = 0;

        for(int index = 1; index < cmap.length - 1; ++index) {
            double prevDelta0 = cmap[index][0] - cmap[index - 1][0];
            double prevDelta1 = cmap[index][1] - cmap[index - 1][1];
            double prevDelta2 = cmap[index][2] - cmap[index - 1][2];
            double nextDelta0 = cmap[index + 1][0] - cmap[index][0];
            double nextDelta1 = cmap[index + 1][1] - cmap[index][1];
            double nextDelta2 = cmap[index + 1][2] - cmap[index][2];
            if(Math.abs(prevDelta0 - nextDelta0) > CTOL || Math.abs(prevDelta1 - nextDelta1) > CTOL || Math.abs(prevDelta2 - nextDelta2) > CTOL) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Counts inner HSV bends for setBestColorMapModel. It omits the hue-run cut that
     * setColorMapModelHSV applies, so the actual HSV build can place more markers than this count.
     */
    protected static int testHSVNumberOfMarkers(double[][] cmap) {
        assert cmap != null;

        int count = 0;
        double[][] hsv = cmedRGB2HSV(cmap, new double[cmap.length][3]);

        for(int index = 1; index < cmap.length - 1; ++index) {
            double prevDelta0 = hsv[index][0] - hsv[index - 1][0];
            double prevDelta1 = hsv[index][1] - hsv[index - 1][1];
            double prevDelta2 = hsv[index][2] - hsv[index - 1][2];
            double nextDelta0 = hsv[index + 1][0] - hsv[index][0];
            double nextDelta1 = hsv[index + 1][1] - hsv[index][1];
            double nextDelta2 = hsv[index + 1][2] - hsv[index][2];
            if(Math.abs(prevDelta0 - nextDelta0) > CTOL || Math.abs(prevDelta1 - nextDelta1) > CTOL || Math.abs(prevDelta2 - nextDelta2) > CTOL) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Recolours every span between neighbouring markers and then stores the resulting map as the
     * Java cache for the current object and colour space. The map is sent to MATLAB only when
     * auto-update is on.
     */
    public void recalcCells() {
        CMColorMarker nextMarker = null;
        ListIterator iterator = this.colorMarkerList.listIterator();
        Graphics2D graphics = (Graphics2D)this.editor.getView().getGraphics();
        graphics.setXORMode(this.editor.getFrame().getBackground());
        graphics.setPaintMode();

        // Pairs are walked as (0,1), (1,2), and so on. Each pair's end marker becomes the next
        // pair's start, so with n markers there are n-1 spans, and a lone marker recolours
        // nothing.
        while(iterator.hasNext()) {
            CMColorMarker marker;
            if(nextMarker == null) {
                marker = (CMColorMarker)iterator.next();
            } else {
                marker = nextMarker;
            }

            if(iterator.hasNext()) {
                nextMarker = (CMColorMarker)iterator.next();
                // False here, so spans don't trigger a send each; any send happens once below.
                this.updateColorCellsBetweenMarkers(marker, nextMarker, false);
            }
        }

        // Records what the cells hold right after a rebuild. sendMatlabUpdate and getColormap
        // compare against it to tell whether the user has edited since.
        this.setJavaCache();
        if(this.editor.getAutoUpdate()) {
            this.sendMatlabUpdate();
        }

        graphics.dispose();
    }

    private void setJavaCache(double[][] cmap) {
        if(this.cspace == CSPACE_HSV) {
            this.getCurrentCache().fHSVCachedMap = cmap;
        } else {
            this.getCurrentCache().fRGBCachedMap = cmap;
        }

    }

    private void setJavaCache() {
        this.setJavaCache(this.getCMap());
    }

    public void setCspace(int cspace) {
        this.cspace = cspace;
    }

    /**
     * Drops every cached map for the given object; later reads for it start empty.
     */
    public void deleteCacheFor(Object key) {
        if(this.fCacheMap.containsKey(key)) {
            this.fCacheMap.remove(key);
        }

    }

    /**
     * Java-built map for the current object in the active space. It is null until recalcCells has
     * run for that pair.
     */
    private double[][] getCache() {
        return this.cspace == CSPACE_HSV?this.getCurrentCache().fHSVCachedMap:this.getCurrentCache().fRGBCachedMap;
    }

    /**
     * Map to send for an unedited editor: either the one given to setBestColorMapModel or the
     * first Java cache saved by sendMatlabUpdate.
     */
    private double[][] getMLCache() {
        return this.cspace == CSPACE_HSV ? this.getCurrentCache().fHSVMLCache : this.getCurrentCache().fRGBMLCache;
    }

    private void setMLCache(double[][] cmap) {
        if (this.cspace == CSPACE_HSV) {
            this.getCurrentCache().fHSVMLCache = cmap;
        } else {
            this.getCurrentCache().fRGBMLCache = cmap;
        }

    }

    /**
     * Sets both the live and the old limits from the first two entries and shows them in the
     * frame. MATLAB is updated only when update is 1.
     */
    public void setColorLimits(double[] limits, int update) {
        for(int index = 0; index < 2; ++index) {
            this.clim[index] = limits[index];
            this.oldclim[index] = limits[index];
        }

        this.editor.getFrame().setColorLimitsText(0, this.clim[0]);
        this.editor.getFrame().setColorLimitsText(1, this.clim[1]);
        if(update == 1) {
            this.updateMatlabClim();
        }

    }

    /**
     * Changes a single limit, where 0 is the low end and 1 is the high end, and always pushes both
     * limits to MATLAB.
     */
    public void setColorLimits(int index, double value) {
        this.clim[index] = value;
        this.oldclim[index] = value;
        this.editor.getFrame().setColorLimitsText(index, this.clim[index]);
        this.updateMatlabClim();
    }

    public double getColorLimits(int index) {
        return this.clim[index];
    }

    /**
     * Rewrites the frame's limit fields from the stored limits, discarding any text edited there.
     */
    public void resetColorLimits() {
        this.editor.getFrame().setColorLimitsText(0, this.clim[0]);
        this.editor.getFrame().setColorLimitsText(1, this.clim[1]);
    }

    /**
     * Notifies with no argument, which observers can take as a full repaint.
     */
    public void clearColorCells() {
        this.colorCellList.clear();
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Observers are told only when something was actually removed.
     */
    public boolean removeColorCell(CMColorCell cell) {
        boolean removed = this.colorCellList.remove(cell);
        if(removed) {
            this.setChanged();
            this.notifyObservers(cell.getBounds());
        }

        return removed;
    }

    public void addColorCell(CMColorCell cell) {
        this.colorCellList.add(cell);
        this.setChanged();
        this.notifyObservers(cell.getBounds());
    }

    public int getColorCellListSize() {
        return this.colorCellList.size();
    }

    List getColorCellList() {
        return this.colorCellList;
    }

    List getColorMarkerList() {
        return this.colorMarkerList;
    }

    /**
     * Colours the cells from the start marker's cell to the end marker's cell, both included, by
     * interpolating between the two marker colours in the active space. MATLAB is sent the map
     * only if update is true and auto-update is on. A null marker does nothing.
     */
    public void updateColorCellsBetweenMarkers(CMColorMarker startMarker, CMColorMarker endMarker, boolean update) {
        float[] components = new float[3];
        if(startMarker != null && endMarker != null) {
            int startIndex = startMarker.getCellindex();
            int endIndex = endMarker.getCellindex();
            double[][] endColors = new double[2][3];
            double[][] hsvBuffer = new double[2][3];
            // The component array is reused for the end marker below; its values are copied into
            // endColors first, so overwriting them is harmless.
            float[] startComponents = startMarker.getColor().getColorComponents(components);

            for(int index = 0; index < 3; ++index) {
                endColors[0][index] = (double)startComponents[index];
            }

            float[] endComponents = endMarker.getColor().getColorComponents(startComponents);

            for(int index = 0; index < 3; ++index) {
                endColors[1][index] = (double)endComponents[index];
            }

            Iterator iterator = this.colorCellList.iterator();

            // The iterator is advanced to startIndex so the loops below can pull consecutive
            // cells, which relies on list position equalling cell index.
            for(int index = 0; index < startIndex && iterator.hasNext(); ++index) {
                iterator.next();
            }

            if(this.cspace == CSPACE_RGB) {
                for(int index = startIndex; index <= endIndex; ++index) {
                    CMColorCell cell = (CMColorCell)iterator.next();
                    if(cell != null) {
                        // For markers at cells 2 and 6, cell 4 gets fraction 2/4 = 0.5, the colour
                        // halfway between the two.
                        double fraction = (double)(index - startIndex) / (double)(endIndex - startIndex);
                        float[] rgb = new float[3];

                        for(int channel = 0; channel < 3; ++channel) {
                            rgb[channel] = (float)(endColors[0][channel] + (endColors[1][channel] - endColors[0][channel]) * fraction);
                        }

                        cell.setColor(new Color(rgb[0], rgb[1], rgb[2]));
                        this.setChanged();
                        this.notifyObservers(cell.getBounds());
                    }
                }
            } else {
                // Both end colours are converted to HSV once. Only row 0 of cellHsv and cellRgb is
                // used per cell.
                double[][] endHsv = cmedRGB2HSV(endColors, hsvBuffer);
                double[][] cellHsv = new double[2][3];
                double[][] cellRgb = new double[2][3];

                for(int index = startIndex; index <= endIndex; ++index) {
                    CMColorCell cell = (CMColorCell)iterator.next();
                    double startHue = endHsv[0][0];
                    double endHue = endHsv[1][0];
                    double fraction = (double)(index - startIndex) / (double)(endIndex - startIndex);
                    // Interpolate the hue along the shorter way around the hue circle
                    if(endHue > startHue) {
                        double directDistance = endHue - startHue;
                        double wrapDistance = 1.0D - endHue + startHue;
                        if(directDistance <= wrapDistance) {
                            cellHsv[0][0] = startHue + (endHue - startHue) * fraction;
                        } else {
                            // Taking the wrap means going down from startHue through 0 and then
                            // down from 1 to endHue. lowerShare is the part of the span below
                            // startHue. With start 0.1 and end 0.9, the wrap is 0.2 and each share
                            // is 0.5: fraction 0.25 gives hue 0.05 and fraction 0.75 gives 0.95.
                            double upperShare = (1.0D - endHue) / wrapDistance;
                            double lowerShare = startHue / wrapDistance;
                            if(fraction < lowerShare) {
                                cellHsv[0][0] = startHue * (1.0D - fraction / lowerShare);
                            } else if(fraction == lowerShare) {
                                cellHsv[0][0] = 0.0D;
                            } else {
                                cellHsv[0][0] = 1.0D - (1.0D - endHue) * ((fraction - lowerShare) / upperShare);
                            }
                        }
                    } else {
                        double directDistance = startHue - endHue;
                        double wrapDistance = 1.0D - startHue + endHue;
                        if(directDistance <= wrapDistance) {
                            cellHsv[0][0] = startHue + (endHue - startHue) * fraction;
                        } else {
                            // Here the wrap goes up from startHue to 1 and then on from 0 to
                            // endHue. With start 0.9 and end 0.1, fraction 0.25 gives hue 0.95 and
                            // fraction 0.75 gives 0.05.
                            double upperShare = (1.0D - startHue) / wrapDistance;
                            double lowerShare = endHue / wrapDistance;
                            if(fraction < upperShare) {
                                cellHsv[0][0] = startHue + (1.0D - startHue) * (fraction / upperShare);
                            } else if(fraction == upperShare) {
                                cellHsv[0][0] = 1.0D;
                            } else {
                                cellHsv[0][0] = endHue * ((fraction - upperShare) / lowerShare);
                            }
                        }
                    }

                    // Saturation and value are interpolated linearly in all cases.
                    for(int channel = 1; channel < 3; ++channel) {
                        cellHsv[0][channel] = endHsv[0][channel] + (endHsv[1][channel] - endHsv[0][channel]) * fraction;
                    }

                    // The result is reassigned because the MATLAB conversion returns a new array.
                    cellRgb = cmedHSV2RGB(cellHsv, cellRgb);
                    cell.setColor(new Color((float)cellRgb[0][0], (float)cellRgb[0][1], (float)cellRgb[0][2]));
                    this.setChanged();
                    this.notifyObservers(cell.getBounds());
                }
            }

            if(update && this.editor.getAutoUpdate()) {
                this.sendMatlabUpdate();
            }
        }

    }

    /**
     * Rebuilds from the saved map and always sends it, whatever the auto-update setting. Nothing
     * happens before the first load.
     */
    public void resetColorMapModel() {
        if(this.oldcmap != null) {
            this.setColorMapModel(this.oldcmap);
            this.sendMatlabUpdate();
        }

    }

    /**
     * Reads the current cell colours back as an n-by-3 array in cell order; with no cells the
     * result has zero rows.
     */
    double[][] getCMap() {
        float[] components = new float[3];
        double[][] cmap = new double[this.colorCellList.size()][3];

        for(int index = 0; index < this.colorCellList.size(); ++index) {
            components = ((CMColorCell)this.colorCellList.get(index)).getColor().getColorComponents(components);
            cmap[index][0] = (double)components[0];
            cmap[index][1] = (double)components[1];
            cmap[index][2] = (double)components[2];
        }

        return cmap;
    }

    /**
     * Returns the saved map instead of the cells' values when the cells still match the Java cache
     * row for row, so an unedited map comes back as it was loaded.
     */
    public double[][] getColormap() {
        this.dblcmap = this.getCMap();
        double[][] cache = this.getCache();
        boolean unchanged = false;
        if(this.dblcmap != null && cache != null && this.dblcmap.length == cache.length) {
            unchanged = true;

            for(int index = 0; index < this.dblcmap.length; ++index) {
                if(!Arrays.equals(this.dblcmap[index], cache[index])) {
                    unchanged = false;
                    break;
                }
            }
        }

        if(unchanged) {
            return this.oldcmap;
        } else {
            return this.dblcmap;
        }
    }

    /**
     * Sends the map to MATLAB. If the cells still match the Java cache, the MATLAB cache is sent
     * instead, and it is seeded from the Java cache when empty. Otherwise the cells' values are
     * sent.
     */
    public void sendMatlabUpdate() {
        this.dblcmap = this.getCMap();
        double[][] cache = this.getCache();
        if(this.dblcmap != null && cache != null && this.dblcmap.length == cache.length && this.compareCache(this.dblcmap, cache)) {
            if(this.getMLCache() != null) {
                cache = this.getMLCache();
            } else {
                this.setMLCache(cache);
            }

            this.editor.getMatlabQue().MATLAB_UpdateCmap(cache, this.editor);
        } else {
            this.editor.getMatlabQue().MATLAB_UpdateCmap(this.dblcmap, this.editor);
            // With auto-update off, a send is an explicit apply, so the sent map becomes the reset
            // target.
            if(!this.editor.getAutoUpdate()) {
                this.setOldCmap(this.dblcmap);
            }

        }
    }

    /**
     * True only when both maps are non-null, have the same row count and are equal row by row. Two
     * empty maps compare equal.
     */
    private boolean compareCache(double[][] first, double[][] second) {
        boolean equal = false;
        if(first != null && second != null && first.length == second.length) {
            equal = true;

            for(int index = 0; index < first.length; ++index) {
                if(!Arrays.equals(first[index], second[index])) {
                    equal = false;
                    break;
                }
            }
        }

        return equal;
    }

    /**
     * Resends the saved map without touching the cells or the markers.
     */
    public void sendMatlabOldCmap() {
        if(this.oldcmap != null) {
            this.editor.getMatlabQue().MATLAB_UpdateCmap(this.oldcmap, this.editor);
        }

    }

    public void clearColorMarkers() {
        this.colorMarkerList.clear();
        this.setChanged();
        this.notifyObservers();
    }

    public boolean removeColorMarker(CMColorMarker marker) {
        boolean removed = this.colorMarkerList.remove(marker);
        if(removed) {
            this.setChanged();
            this.notifyObservers(marker.getBounds());
        }

        return removed;
    }

    public void addColorMarker(CMColorMarker marker) {
        this.colorMarkerList.add(marker);
        this.setChanged();
        this.notifyObservers(marker.getBounds());
    }

    /**
     * Inserts at a given list position. The caller must pick a position that keeps markers in
     * cell-index order.
     */
    public void addColorMarker(int index, CMColorMarker marker) {
        this.colorMarkerList.add(index, marker);
        this.setChanged();
        this.notifyObservers(marker.getBounds());
    }

    /**
     * The marker gets a new Color built from the RGB components alone. A null marker is ignored.
     */
    public void setColorMarkerColor(CMColorMarker marker, Color color) {
        if(marker == null) {
            return;
        }

        float[] components = new float[3];
        components = color.getColorComponents(components);
        marker.setColor(new Color(components[0], components[1], components[2]));
        this.setChanged();
        this.notifyObservers(marker.getBounds());
    }

    public void setColorMarkerSelected(CMColorMarker marker, boolean selected) {
        marker.setSelected(selected);
        this.setChanged();
        this.notifyObservers(marker.getBounds());
    }

    /**
     * Records the selection and its list position (-1 if the marker is absent), then updates the
     * frame's edit and delete controls through the synchronous event queue. Nothing is queued when
     * MATLAB is unavailable.
     */
    public void setSelectedColorMarker(CMColorMarker marker) {
        final boolean enable = marker != null;
        if(marker == null) {
            this.selectedCMarker = null;
            this.selectedCMarkerIndex = -1;
        } else {
            this.selectedCMarker = marker;
            this.selectedCMarkerIndex = this.colorMarkerList.indexOf(marker);
        }

        Runnable updateFrame = new Runnable() {
            public void run() {
                if(CMEditModel.this.editor != null && CMEditModel.this.editor.getFrame() != null && !CMEditModel.this.editor.getFrame().isDisposed()) {
                    CMEditModel.this.editor.getFrame().setEditColorEnabled(enable);
                    // Only inner markers may be deleted. The index is read when the runnable runs,
                    // not when it is queued.
                    boolean deletable = CMEditModel.this.selectedCMarkerIndex != -1 && CMEditModel.this.selectedCMarkerIndex != 0 && CMEditModel.this.selectedCMarkerIndex != CMEditModel.this.colorMarkerList.size() - 1;
                    CMEditModel.this.editor.getFrame().setDeleteNodeEnabled(deletable);
                }
            }
        };
        if(Matlab.isMatlabAvailable()) {
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(updateFrame));
        }

    }

    /**
     * Sets the selection by list position, -1 meaning none. Unlike setSelectedColorMarker, it
     * doesn't update the frame controls.
     */
    public void setSelectedColorMarkerIndex(int index) {
        this.selectedCMarkerIndex = index;
        if(index == -1) {
            this.selectedCMarker = null;
            this.selectedCMarkerIndex = -1;
        } else {
            this.selectedCMarker = (CMColorMarker)this.colorMarkerList.get(index);
            this.selectedCMarkerIndex = index;
        }

    }

    public CMColorMarker getColorMarkerAtIndex(int index) {
        return (CMColorMarker)this.colorMarkerList.get(index);
    }

    public CMColorMarker getSelectedColorMarker() {
        return this.selectedCMarker;
    }

    public int getSelectedColorMarkerIndex() {
        return this.selectedCMarkerIndex;
    }

    /**
     * Observers get the old bounds before the move and the new bounds after it, so both the
     * vacated area and the new area are repainted.
     */
    public void setColorMarkerCellindex(CMColorMarker marker, int cellIndex) {
        this.setChanged();
        this.notifyObservers(marker.getBounds());
        marker.setCellindex(cellIndex);
        marker.modifyPos(CMED.X0 + cellIndex * CMED.CELL_W, CMED.CMKR_Y);
        this.setChanged();
        this.notifyObservers(marker.getBounds());
    }

    public int getColorMarkerListSize() {
        return this.colorMarkerList.size();
    }

    /**
     * Maps a cell index to a data value linearly across the colour limits. With limits [0, 10] and
     * 64 cells, index 32 gives 5.
     */
    public double getCDataAtColormapIndex(int index) {
        return this.clim[0] + (this.clim[1] - this.clim[0]) * ((double)index / (double)this.ccSize);
    }

    public void updateMatlabClim() {
        double[] limits = new double[2];
        limits[0] = this.clim[0];
        limits[1] = this.clim[1];
        this.editor.getMatlabQue().MATLAB_UpdateClim(limits, this.editor);
    }

    /**
     * Keeps the markers and re-interpolates every span in the new space, then refreshes the Java
     * cache for that space.
     */
    public void processNewCspace(int cspace) {
        this.cspace = cspace;
        this.recalcCells();
    }

    /**
     * Sends the selected marker's RGB to MATLAB to open a colour chooser. A four-element array is
     * used because getComponents also returns alpha.
     */
    public void chooseSelectedMarkerColor() {
        CMColorMarker marker = this.editor.getModel().getSelectedColorMarker();
        if(marker != null) {
            Color color = marker.getColor();
            double[] rgb = new double[3];
            float[] components = new float[4];
            color.getComponents(components);

            for(int index = 0; index < 3; ++index) {
                rgb[index] = (double)components[index];
            }

            this.editor.getMatlabQue().MATLAB_ChooseMarkerColor(rgb, this.editor);
        }

    }

    /**
     * Applies a chosen colour to the selected marker and recolours the one or two spans that touch
     * it. A selection must exist, since its index chooses which neighbours are read.
     */
    public void setSelectedMarkerColor(double[] rgb) {
        CMColorMarker selectedMarker = null;
        CMColorMarker previousMarker = null;
        CMColorMarker nextMarker = null;
        Color color = new Color((float)rgb[0], (float)rgb[1], (float)rgb[2]);
        selectedMarker = this.editor.getModel().getSelectedColorMarker();
        int selectedIndex = this.editor.getModel().getSelectedColorMarkerIndex();
        this.g2 = (Graphics2D)this.editor.getView().getGraphics();
        this.g2.setXORMode(this.editor.getView().getBackground());
        this.editor.getModel().setColorMarkerColor(selectedMarker, color);
        this.g2.setPaintMode();
        // The first marker has only a following span.
        if(selectedIndex == 0) {
            nextMarker = this.editor.getModel().getColorMarkerAtIndex(selectedIndex + 1);
            this.editor.getModel().updateColorCellsBetweenMarkers(selectedMarker, nextMarker, true);
        } else if(selectedIndex == this.editor.getModel().getColorMarkerListSize() - 1) {
            previousMarker = this.editor.getModel().getColorMarkerAtIndex(selectedIndex - 1);
            this.editor.getModel().updateColorCellsBetweenMarkers(previousMarker, selectedMarker, true);
        } else {
            nextMarker = this.editor.getModel().getColorMarkerAtIndex(selectedIndex + 1);
            previousMarker = this.editor.getModel().getColorMarkerAtIndex(selectedIndex - 1);
            // The first span passes false and the second passes true, so MATLAB gets a single
            // update after both sides are recoloured.
            this.editor.getModel().updateColorCellsBetweenMarkers(previousMarker, selectedMarker, false);
            this.editor.getModel().updateColorCellsBetweenMarkers(selectedMarker, nextMarker, true);
        }

        this.g2.dispose();
        this.g2 = null;
        this.editor.bringToFront();
    }

    /**
     * Deletes every selected inner marker, joining its two neighbours and recolouring the cells
     * between them. Selected end markers are kept.
     */
    public void deleteSelectedMarkers() {
        boolean done = false;
        this.g2 = (Graphics2D)this.editor.getView().getGraphics();
        this.g2.setXORMode(this.editor.getFrame().getBackground());
        this.g2.setPaintMode();

        // Remove one selected inner marker per pass until none is left
        while(!done) {
            // Each pass stops at the first removal, after which the list has changed, so the scan
            // restarts from the head with a fresh iterator.
            done = true;
            boolean found = false;
            CMColorMarker previousMarker = null;
            CMColorMarker marker = null;
            int position = 0;
            ListIterator iterator = this.colorMarkerList.listIterator();

            while(iterator.hasNext() & !found) {
                if(position > 0) {
                    // A copy of the last marker visited is kept as the left neighbour for the
                    // merged span.
                    previousMarker = new CMColorMarker(marker);
                }

                marker = (CMColorMarker)iterator.next();
                if(marker.isSelected()) {
                    // Position greater than zero and a following marker exclude the first and last
                    // markers.
                    if(position > 0 && iterator.hasNext()) {
                        found = true;
                        CMColorMarker nextMarker = (CMColorMarker)iterator.next();
                        if(this.removeColorMarker(marker)) {
                            done = false;
                            this.updateColorCellsBetweenMarkers(previousMarker, nextMarker, false);
                        }
                    }
                }

                ++position;
            }
        }

        // MATLAB is updated once after all removals, not once per span.
        if(this.editor.getAutoUpdate()) {
            this.sendMatlabUpdate();
        }

        this.g2.dispose();
        this.g2 = null;
        // The selection is cleared because the selected marker may have been removed.
        this.setSelectedColorMarker((CMColorMarker)null);
    }

    /**
     * Copies only the first three columns of each row, so later changes to the caller's array
     * don't alter the saved map.
     */
    public void setOldCmap(double[][] cmap) {
        this.oldcmap = new double[cmap.length][3];

        for(int index = 0; index < cmap.length; ++index) {
            for(int channel = 0; channel < 3; ++channel) {
                this.oldcmap[index][channel] = cmap[index][channel];
            }
        }

    }

    /**
     * Converts rows from RGB to HSV with all values in 0..1. MATLAB is asked first. If MATLAB is
     * unavailable, returns null or fails, the conversion is done in Java, writing into the hsv
     * array passed in, which must then have at least as many rows as rgb. Callers must use the
     * returned array.
     */
    public static double[][] cmedRGB2HSV(double[][] rgb, double[][] hsv) {
        boolean useMatlab = Matlab.isMatlabAvailable();
        if(Matlab.isMatlabAvailable()) {
            try {
                // The MATLAB function is called with an integer selector and the map, and must
                // return one three-element double array per row.
                Object[] result = (Object[])feval("colormapeditor", new Object[]{Integer.valueOf(9), rgb}, 1);
                if(result != null) {
                    hsv = new double[result.length][3];

                    for(int index = 0; index < result.length; ++index) {
                        hsv[index][0] = ((double[])result[index])[0];
                        hsv[index][1] = ((double[])result[index])[1];
                        hsv[index][2] = ((double[])result[index])[2];
                    }
                } else {
                    useMatlab = false;
                }
            } catch (Exception e) {
                useMatlab = false;
            }
        }

        if(!useMatlab) {
            for(int index = 0; index < rgb.length; ++index) {
                // In the Java path each channel is first rounded to 0..255, so the result reflects
                // the colour as quantized to 8 bits per channel.
                float[] components = Color.RGBtoHSB(Math.round(255.0F * (float)rgb[index][0]), Math.round(255.0F * (float)rgb[index][1]), Math.round(255.0F * (float)rgb[index][2]), new float[3]);

                for(int channel = 0; channel < 3; ++channel) {
                    hsv[index][channel] = (double)components[channel];
                }
            }
        }

        return hsv;
    }

    /**
     * Inverse of cmedRGB2HSV, using the same MATLAB-first and Java-fallback scheme. In the
     * fallback the caller's rgb array must have at least as many rows as hsv.
     */
    public static double[][] cmedHSV2RGB(double[][] hsv, double[][] rgb) {
        boolean useMatlab = Matlab.isMatlabAvailable();
        if(Matlab.isMatlabAvailable()) {
            try {
                Object[] result = (Object[])feval("colormapeditor", new Object[]{Integer.valueOf(10), hsv}, 1);
                if(result != null) {
                    rgb = new double[result.length][3];

                    for(int index = 0; index < result.length; ++index) {
                        rgb[index][0] = ((double[])result[index])[0];
                        rgb[index][1] = ((double[])result[index])[1];
                        rgb[index][2] = ((double[])result[index])[2];
                    }
                } else {
                    useMatlab = false;
                }
            } catch (Exception e) {
                useMatlab = false;
            }
        }

        if(!useMatlab) {
            float[] components = new float[4];

            for(int index = 0; index < hsv.length; ++index) {
                // Color.HSBtoRGB keeps only the fractional part of hue, so a hue of 1.0 gives the
                // same colour as 0.0.
                int packed = Color.HSBtoRGB((float)hsv[index][0], (float)hsv[index][1], (float)hsv[index][2]);
                components = (new Color(packed)).getComponents(components);

                for(int channel = 0; channel < 3; ++channel) {
                    rgb[index][channel] = (double)components[channel];
                }
            }
        }

        return rgb;
    }

    /**
     * Calls a MATLAB function and returns its output. On the MATLAB thread it calls directly; from
     * any other thread it queues the call and waits up to 500 ms.
     */
    private static Object feval(final String functionName, final Object[] args, final int outArgCount) throws Exception {
        if(NativeMatlab.nativeIsMatlabThread()) {
            return Matlab.mtFeval(functionName, args, outArgCount);
        } else {
            MatlabCallable callable = new MatlabCallable() {
                public void callOnEdt(Object result, boolean flag) {
                }

                public Object call() {
                    try {
                        return Matlab.mtFeval(functionName, args, outArgCount);
                    } catch (Exception e) {
                        // A failed call yields null, which callers treat as a reason to fall back
                        // to Java.
                        return null;
                    }
                }
            };
            Future future = MatlabEventQueue.invoke(callable);
            // If the wait runs out, get throws TimeoutException, which callers catch as Exception
            // before using the Java path.
            return future.get(500L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Cached maps for one editor object, one RGB and one HSV version of each kind.
     */
    public static class ColormapCache {
        /**
         * Map as read from the cells right after the last rebuild in RGB.
         */
        public double[][] fRGBCachedMap;
        /**
         * Map to send to MATLAB for an unedited editor in RGB.
         */
        public double[][] fRGBMLCache;
        /**
         * Map as read from the cells right after the last rebuild in HSV.
         */
        public double[][] fHSVCachedMap;
        /**
         * Map to send to MATLAB for an unedited editor in HSV.
         */
        public double[][] fHSVMLCache;
    }
}
