package com.mathworks.hg.peer;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;

import javax.media.opengl.GLAutoDrawable;

/**
 * Heavyweight canvas whose painting and printing are delegated to the
 * JavaSceneServer peer.
 *
 */
public class JavaSceneServerCanvas extends Canvas implements FigureComponent, HGCanvasPeer, HGPrintingInterface {

    private JavaSceneServerPeerInterface fJSSP;
    private boolean fClearBackgroundOnPrint;

    public JavaSceneServerCanvas(JavaSceneServerPeerInterface jssp) {
        // By default the canvas background is cleared when printing.
        fClearBackgroundOnPrint = true;
        fJSSP = jssp;
    }

    public void dispose() {
    }

    /**
     * Don't clear the canvas, since we always overwrite it.
     */
    public void update(final Graphics g) {
        paint(g);
    }

    public void paint(final Graphics g) {
        // Screen painting passes true, and opacity decides the last argument.
        fJSSP.callDoJavaPaint(g, true, isOpaque());
    }

    public boolean isComponentLightweight() {
        // we are heavyweight - the native code expects this
        return false;
    }

    /**
     * Declared by <code>HGCanvasPeer</code>
     */
    public Component getComponent() {
        return this;
    }

    ////////////////////////
    // Printing Interface //
    ////////////////////////

    /**
    * Call the Java Paint element directly.
    *
    * @param g graphics context
    */
    public void print(Graphics g) {
        // Printing passes false, and the print-clear setting replaces opacity.
        fJSSP.callDoJavaPaint(g, false, getClearBackgroundOnPrint());
    }

    public void causeExpose() {
        // This only schedules a repaint; it does not paint synchronously.
        this.repaint();
    }

    public GLAutoDrawable getGLAutoDrawable() {
        // This canvas has no GL drawable, so callers must handle null.
        return null;
    }

    public boolean getClearBackgroundOnPrint() {
        return fClearBackgroundOnPrint;
    }

    public void setClearBackgroundOnPrint(boolean clearBackgroundOnPrint) {
        fClearBackgroundOnPrint = clearBackgroundOnPrint;
    }
}
