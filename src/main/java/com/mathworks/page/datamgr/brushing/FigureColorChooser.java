package com.mathworks.page.datamgr.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.widgets.color.ColorPickerPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/*
 * Color picker panel that applies the chosen color to the UDD object
 * associated with it.
 */
public class FigureColorChooser extends ColorPickerPanel {
    public Object fUddObject;

    /*
     * Hands a new chooser to MATLAB's brushing callback for the given figure,
     * on the event dispatch thread.
     */
    public static void addTouitogglesplittool(final Object figUDDObject) {
        if (SwingUtilities.isEventDispatchThread()) {
            utAddTouitogglesplittool(figUDDObject);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    utAddTouitogglesplittool(figUDDObject);
                }
            });
        }
    }

    /**
     * The chooser is created without a UDD object. The callback gets the figure, an empty second
     * argument and the chooser. No listener is passed, so no result is observed.
     */
    protected static void utAddTouitogglesplittool(Object figUDDObject) {
        FigureColorChooser fp = new FigureColorChooser(null);
        Object[] input = {figUDDObject, null, fp};
        Matlab m = new Matlab();
        m.feval("datamanager.brushHGCallback", input,0,
                (MatlabListener) null);
    }

    /**
     * Deferred even on the dispatch thread, so the preferred size is read after pending layout.
     * Each side grows by 3 pixels, for example 200x150 becomes 203x153.
     */
    public void packPopup(final JPopupMenu popup) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Dimension size = getPreferredSize();
                size.width += 3;
                size.height += 3;
                // packing will shrink it down, the colorpanel pack often seems too large
                popup.setPreferredSize(size);
                popup.pack();
            }
        });
    }

    public FigureColorChooser(Object u) {
        super(true);
        fUddObject = u;
    }

    /**
     * A null color is ignored.
     */
    protected void setMatlabColor(final Color newColor) {
        if (newColor==null) {
            return;
        }

        /* Setting and getting from UDD can only be done on
         * the MATLAB thread.
         */
        MatlabWorker mw = new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                // Channels are scaled from 0–255 to 0–1. For example, (255, 0, 51) becomes (1.0,
                // 0.0, 0.2).
                Object[] hm = {fUddObject, "Color",
                        new float[] {newColor.getRed()/255.0f,
                        newColor.getGreen()/255.0f,
                        newColor.getBlue()/255.0f
                }
                };
                Matlab.mtFeval("set",
                        hm,
                        0);
                // Enable is set only after the color has been applied.
                Object[] handleMode = {fUddObject, "Enable", "on"};
                Matlab.mtFeval("set",
                        handleMode,
                        0);
                return null;
            }

            // Runs on the dispatch thread only after the MATLAB-thread work returns.
            public void runOnAWTEventDispatchThread(Object o) { // once done
                getParent().setVisible(false); // point to who owns the popup
            }
        };
        mw.start();
    }
}
