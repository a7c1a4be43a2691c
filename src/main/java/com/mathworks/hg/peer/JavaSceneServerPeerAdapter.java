/*
 * Every drawing, tiling, expose and restart call does nothing here. reshape records only the width
 * and height, which the viewport getters return, and both kinds of error are written to the debug
 * log under the error category.
 */
package com.mathworks.hg.peer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GLException;

/**
 * A scene server peer that draws nothing: what a canvas talks to before its renderer is there.
 * It keeps the sizes it is given and logs errors.
 */
public class JavaSceneServerPeerAdapter implements JavaSceneServerPeerInterface
{
    /**
     * Starts effectively unbounded. setMaxViewportSize keeps the very object it is given, so
     * callers share that Dimension and a null passed in is returned as null.
     */
    private Dimension fMaxViewportSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private int fWidth;
    private int fHeight;

    public void callDoJavaPaint(Graphics g, boolean onScreen, boolean clearBackground)
    {
    }

    public void causeExpose()
    {
    }

    public void predraw()
    {
    }

    public void postdraw()
    {
    }

    public void display(int listenerId, boolean flipY, int scaleX, int scaleY)
    {
    }

    /**
     * x and y are ignored, and the viewport reads 0 by 0 until the first reshape.
     */
    public void reshape(int x, int y, int width, int height)
    {
        fWidth = width;
        fHeight = height;
    }

    public void restart(int listenerId, boolean now)
    {
    }

    public int getViewportWidth()
    {
        return fWidth;
    }

    public int getViewportHeight()
    {
        return fHeight;
    }

    public Dimension getMaxViewportSize()
    {
        return fMaxViewportSize;
    }

    public void setMaxViewportSize(Dimension size)
    {
        fMaxViewportSize = size;
    }

    public void setTile(Rectangle2D.Double tile, Rectangle2D.Double viewport)
    {
    }

    public void resetTiling()
    {
    }

    public void reportError(String identifier, String message)
    {
        DebugUtilities.logMessage(DebugUtilities.ERRORS, identifier + ": " + message, this);
    }

    public void reportGLException(GLException exception)
    {
        // Every GL exception is logged under one fixed identifier; a null exception message shows
        // up as the text "null" through string concatenation.
        reportError("MATLAB:HG:Java:GLException", exception.getMessage());
    }
}
