/*
 * Tracks a window's outer rectangle and a margin. setOuterBounds passes the rectangle through the
 * overridable adjustSizeToBeValid, stores the result and pushes it to the figure client, so
 * setFigureClient must be called first or a NullPointerException follows.
 */
package com.mathworks.hg.peer;

import java.awt.Rectangle;

/**
 * Keeps a figure window's outer bounds and tells its figure client about changes of the
 * components that the window holds.
 */
public class WindowRectHandlerImpl
{
    /**
     * The client of the figure: where new bounds and notifications go.
     */
    protected FigureClient fFigureClient;

    private Rectangle fOuterBounds = new Rectangle();
    private int fMargin;

    public void setFigureClient(FigureClient client)
    {
        fFigureClient = client;
    }

    /**
     * Makes the rectangle one a window may take; here sizes under 1 become 1.
     */
    protected Rectangle adjustSizeToBeValid(Rectangle outerRect)
    {
        // Changes and returns the argument itself, leaving the position alone: a 0 by -5 request
        // becomes 1 by 1.
        outerRect.width = Math.max(outerRect.width, 1);
        outerRect.height = Math.max(outerRect.height, 1);
        return outerRect;
    }

    /**
     * Takes new outer bounds; returns whether they were changed to be valid.
     */
    public boolean setOuterBounds(Rectangle outerRect)
    {
        // The copy is taken first because adjustSizeToBeValid edits outerRect in place; the
        // caller's own rectangle is altered too and becomes the stored bounds.
        final Rectangle asked = new Rectangle(outerRect);
        fOuterBounds = adjustSizeToBeValid(outerRect);
        fFigureClient.setPosition(fOuterBounds);
        // For example, asking for 0 by 10 stores 1 by 10 and returns true, while a valid 5 by 5
        // returns false.
        return !asked.equals(fOuterBounds);
    }

    public Rectangle getOuterBounds()
    {
        return new Rectangle(fOuterBounds);
    }

    /**
     * A component of the window changed: a toolbar or menu bar came or went. A component that
     * did not use the event leaves no margin.
     */
    public void componentChanged(boolean consumed, int type, int margin)
    {
        // The type argument is not used.
        fMargin = consumed ? margin : 0;
    }

    public int getMargin()
    {
        return fMargin;
    }

    /**
     * The side of a figure that hears about its window's bounds and components.
     */
    public interface FigureClient
    {
        void setPosition(Rectangle outerBounds);

        void handleNotification(FigureNotification notification);
    }
}
