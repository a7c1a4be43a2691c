package com.mathworks.hg.peer;

import com.mathworks.hg.uij.OpenGLUtils;
import com.mathworks.hg.util.OutputHelperProcessingException;
import com.mathworks.mwswing.binding.KeySequenceDispatcher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLException;
import javax.media.opengl.awt.GLCanvas;

/**
 * GLCanvas whose painting and printing are wrapped with the JavaSceneServer
 * peer's predraw/postdraw and GL error reporting.
 *
 */
public class JavaSceneServerGLCanvas extends GLCanvas implements FigureComponent, KeySequenceDispatcher.IgnoresAncestorKeyBindings, PaintDisabled.PaintDisabledHandler {

    private JavaSceneServerPeerInterface fJSSP;

    /**
     * Read only in the constructor, so it affects only canvases created afterwards.
     */
    private static boolean sDisableHighDPI = false;  // for getting around a Retina display bug

    public static void setDisableHighDPI(boolean disabled) {
        sDisableHighDPI = disabled;
    }

    public JavaSceneServerGLCanvas(GLCapabilities caps, JavaSceneServerPeerInterface jsc) {
        super(caps);
        if (sDisableHighDPI) {
            // circumvent Retina display bug
            setSurfaceScale(new int[] {1, 1});
        }
        fJSSP = jsc;
        fInSetup = false;
    }

    @Override
    public void paint(Graphics g) {
        // The crash bracket is always closed by finally. postdraw runs after a GLException but is
        // skipped for any other exception.
        try {
            OpenGLUtils.enterPotentialGraphicsCrash();
            fJSSP.predraw();
            try {
                OpenGLUtils.throwIfRequested();
                super.paint(g);  // in turn, calls display
            } catch (GLException e) {
                fJSSP.reportGLException(e);
            }
            fJSSP.postdraw();
        } finally {
            OpenGLUtils.exitPotentialGraphicsCrash();
        }
    }

    @Override
    public void setupPrint(double scaleX, double scaleY, int width, int height, int boffset) {
        boolean wasInPaintDisabledState = fPaintDisabled;
        // Keeps display suppressed while the superclass sets up printing.
        setPaintDisabledFlag(true); // make sure we are in panel state during setup and release

        try {
            // This bracket is left open on purpose. It is closed in releasePrint, so the two calls
            // must be paired.
            OpenGLUtils.enterPotentialGraphicsCrash();
            OpenGLUtils.throwIfRequested();
            int[] hiDPIscale = this.getCurrentSurfaceScale(new int[2]);
            // On Retina devices, hiDPIscale != 1 so here we need to compensate the GLCanvas setupPrint scale args
            super.setupPrint(scaleX/hiDPIscale[0], scaleY/hiDPIscale[1], width, height, boffset);
            // Set only when setup succeeded, so print draws only after a successful setupPrint.
            fInSetup = true;
        } catch (GLException e) {
            fJSSP.reportGLException(e);
        } finally {
            // Restore PaintDisabled state to what it was on entry to setupPrint()
            setPaintDisabledFlag(wasInPaintDisabledState);
        }
    }

    @Override
    public void releasePrint() {
        boolean wasInPaintDisabledState = fPaintDisabled;
        try {
            OpenGLUtils.throwIfRequested();
            setPaintDisabledFlag(true); // unique to GLCanvas
            super.releasePrint();
        } catch (GLException e) {
            fJSSP.reportGLException(e);
        } finally {
            // Restore PaintDisabled state to what it was on entry to releasePrint()
            setPaintDisabledFlag(wasInPaintDisabledState);
            // Cleared even on failure, so a failed release still blocks later print calls.
            fInSetup = false;
            OpenGLUtils.exitPotentialGraphicsCrash();
        }
    }

    private boolean fInSetup = false;
    private boolean fPaintDisabled = false;

    /** This is implements requirements unique to GLCanvas.  DO NOT PUT IT INTO JSSP*/
    @Override
    public boolean isPaintDisabled() {
        return fPaintDisabled;
    }

    @Override
    public void setPaintDisabled(boolean newValue) throws OutputHelperProcessingException {
        setPaintDisabledFlag(newValue);
    }

    private void setPaintDisabledFlag(boolean newValue) {
        fPaintDisabled = newValue;
    }

    @Override
    public void display() {
        // Object calling setPaintDisabled can be calling setupPrint() or paint()
        if (!fPaintDisabled) {
            // Skipped while paint is disabled, including during setupPrint.
            super.display();
        }
    }

    @Override
    public void print(Graphics g) {
        if (fInSetup) {
            super.print(g);  // in turn, calls display
        }
    }

    public void addNotify() {
        if (fJSSP != null) {
            fJSSP.causeExpose();
        }
        // The expose request is made before the native peer is created.
        super.addNotify();
    }

    /**
     * fJSSP might be null here when this is called from the GLCanvas constructor,
     * before fJSSP has been assigned.
     */
    public void setBounds(int x, int y, int width, int height) {
        // Negative sizes become 0. Sizes are then capped at the GL maximum viewport, for example
        // width 20000 becomes 16384 when the maximum is 16384.
        if (width < 0) { width  = 0; }
        if (height <0) { height = 0; }

        if (fJSSP != null) {
            Dimension d = fJSSP.getMaxViewportSize();
            if (d != null) {
                width  = width > (int)d.getWidth()  ? (int)d.getWidth()  : width;
                height = height > (int)d.getHeight() ? (int)d.getHeight() : height;
            }
        }
        super.setBounds(x, y, width, height);
    }

    public void setBounds(Rectangle r) {
        // Works on a copy, so the caller's rectangle is not changed.
        r = new Rectangle(r);
        if (r.width < 0) { r.width = 0; }
        if (r.height < 0) { r.height= 0; }

        if (fJSSP != null) {
            Dimension d = fJSSP.getMaxViewportSize();
            if (d != null) {
                r.width  = r.width > (int)d.getWidth()  ? (int)d.getWidth()  : r.width;
                r.height = r.height > (int)d.getHeight() ? (int)d.getHeight() : r.height;
            }
        }
        super.setBounds(r);
    }

    /**
     * declared by FigureComponent
     */
    public boolean isComponentLightweight() {
        // we are heavyweight - the native code expects this
        return false;
    }

    /**
     * Declared by <code>FigureComponent</code>
     */
    public Component getComponent() {
        return this;
    }
}
