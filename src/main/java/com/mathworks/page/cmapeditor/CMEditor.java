/*
 * Owns one model, one view and one frame, and wires them at construction: the view observes the
 * model, sits in the centre of the frame, and starts sized for zero cells. MATLAB then supplies a
 * colormap and color limits. The model and the view reach back through this object for each other,
 * the frame, the request queue and the auto-update switch.
 */
package com.mathworks.page.cmapeditor;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

/**
 * The colormap editor: its model, its view, its frame and its queue of requests to MATLAB. MATLAB
 * makes one for the current figure or axes (the current object), gives it the colormap and the
 * color limits, and is told of each change the user makes.
 */
public class CMEditor {
    private final CMEditModel fModel;
    private final CMEditView fView;
    private final CMMatlabQueue fMatlabQue = new CMMatlabQueue();
    private final CMEditFrame fFrame;
    /**
     * On by default; the view reads it on mouse release to decide whether to send the change to
     * MATLAB right away.
     */
    private boolean fAutoUpdate = true;
    private Object fCurrentObject;

    /**
     * Makes the editor and its frame, not shown yet; call on the event dispatch thread.
     */
    public CMEditor() {
        fModel = new CMEditModel(this);
        fView = new CMEditView(this);
        fModel.addObserver(fView);
        fFrame = new CMEditFrame(CMEditFrame.sRes.getString("cmedit.cmapeditor"), this);
        fFrame.getContentPane().add(fView, BorderLayout.CENTER);
        fView.updateViewSize(0);
    }

    public CMEditModel getModel() {
        return fModel;
    }

    public CMEditView getView() {
        return fView;
    }

    public CMEditFrame getFrame() {
        return fFrame;
    }

    public CMMatlabQueue getMatlabQue() {
        return fMatlabQue;
    }

    public boolean getAutoUpdate() {
        return fAutoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        fAutoUpdate = autoUpdate;
    }

    /**
     * The figure or axes whose colormap is edited.
     */
    public Object getCurrentObject() {
        return fCurrentObject;
    }

    public void setCurrentObject(Object object) {
        fCurrentObject = object;
    }

    /**
     * Shows the colormap, with markers where its slope changes, in the color space that needs
     * the fewest.
     */
    public void setColorMap(double[][] cmap) {
        fModel.setBestColorMapModel(cmap);
        // Packs the frame afterwards, so it takes the preferred sizes of its contents.
        fFrame.pack();
    }

    public void setColorLimits(double[] limits) {
        fModel.setColorLimits(limits, 0);
    }

    public void show() {
        fFrame.setVisible(true);
    }

    public void bringToFront() {
        // Deferred to the event dispatch thread, so it may be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fFrame.toFront();
            }
        });
    }

    public void dispose() {
        // Detaches the view first, so disposing of the model no longer notifies it.
        fModel.deleteObserver(fView);
        fModel.dispose();
        fFrame.dispose();
    }
}
