/*
 * The contract between a figure canvas and the renderer that draws its scene: Java 2D or GL
 * painting, expose requests, viewport size and limit, tiled drawing, context restarts and error
 * reporting. In this package only JavaSceneServerPeerAdapter implements it, and there every call
 * is empty apart from sizing and logging.
 */
package com.mathworks.hg.peer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.media.opengl.GLException;

/**
 * The scene server's side of a figure canvas: the renderer that draws the figure's scene into the
 * canvas, told of the canvas's GL context, size, tiles and errors.
 */
public interface JavaSceneServerPeerInterface
{
    /** Draws the scene with Java 2D; onScreen is false when printing. */
    void callDoJavaPaint(Graphics g, boolean onScreen, boolean clearBackground);

    /** Asks for the canvas to be drawn again. */
    void causeExpose();

    void predraw();

    void postdraw();

    /** Draws the scene into the current GL context of the listener with the id. */
    void display(int listenerId, boolean flipY, int scaleX, int scaleY);

    /**
     * In the adapter, the width and height from the latest call are what getViewportWidth and
     * getViewportHeight return.
     */
    void reshape(int x, int y, int width, int height);

    /** The GL context of the listener is gone; its state is set up again when one comes. */
    void restart(int listenerId, boolean now);

    int getViewportWidth();

    int getViewportHeight();

    Dimension getMaxViewportSize();

    void setMaxViewportSize(Dimension size);

    /** Draws only the tile of the whole image, for printing large images. */
    void setTile(Rectangle2D.Double tile, Rectangle2D.Double viewport);

    void resetTiling();

    /**
     * The adapter logs this as "identifier: message".
     */
    void reportError(String identifier, String message);

    void reportGLException(GLException exception);
}
