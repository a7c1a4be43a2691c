/*
 * Turns each colormap editor request into one call of the colormapeditor function. The arguments
 * are the request's name, the editor's current object and the request's data. Every public method
 * builds that argument list and hands it to send, which starts a worker for that single call.
 * Nothing is kept between calls, and nothing comes back through this class.
 */
package com.mathworks.page.cmapeditor;

import com.mathworks.jmi.MatlabWorker;

/**
 * The colormap editor's requests to MATLAB, each a call of the colormapeditor function with the
 * request's name and data, run in order on the MATLAB thread. MATLAB answers through the
 * editor's own methods (a new colormap, color limits, a chosen marker color).
 */
public class CMMatlabQueue {

    /**
     * The varargs array becomes the function's argument array as it is, so its first element is
     * always the request name and its second the editor's current object.
     */
    private void send(final Object... args) {
        // Each call makes and starts a new worker of its own; no worker is reused.
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                return feval("colormapeditor", args, 0);
            }

            // The result of the call is dropped here.
            @Override
            public void runOnAWTEventDispatchThread(Object result) {
            }
        }.start();
    }

    public void MATLAB_UpdateCmap(double[][] cmap, CMEditor editor) {
        send("UpdateCmap", editor.getCurrentObject(), cmap);
    }

    public void MATLAB_UpdateClim(double[] limits, CMEditor editor) {
        send("UpdateClim", editor.getCurrentObject(), limits);
    }

    public void MATLAB_ChooseMarkerColor(double[] rgb, CMEditor editor) {
        send("ChooseMarkerColor", editor.getCurrentObject(), rgb);
    }

    public void MATLAB_OffCmapEditor(CMEditor editor) {
        send("OffCmapEditor", editor.getCurrentObject());
    }

    /**
     * Asks for the standard colormap of the number (in the order of the frame's menu) with as
     * many entries as the current one.
     */
    public void MATLAB_setStandardCmap(int map, int length, CMEditor editor) {
        // Example: map 3 and length 64 send setStandardCmap, the object, 3 and 64, with both ints
        // boxed to Integer by the varargs call.
        send("setStandardCmap", editor.getCurrentObject(), map, length);
    }

    public void MATLAB_resetallaxes(CMEditor editor) {
        send("resetallaxes", editor.getCurrentObject());
    }

    public void MATLAB_resetcurrentaxes(CMEditor editor) {
        send("resetcurrentaxes", editor.getCurrentObject());
    }

    public void MATLAB_UpdateCurrentFigure(CMEditor editor) {
        send("UpdateCurrentFigure", editor.getCurrentObject());
    }
}
