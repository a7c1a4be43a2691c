/*
 * Extends a standard AWT wheel event with a horizontal click count, so listeners that know this
 * type can read both scroll axes and all others see an ordinary vertical wheel event.
 */
package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;

/**
 * A mouse wheel event made for a figure; it carries the horizontal clicks too.
 */
public class FigurePeerScrollWheelEvent extends MouseWheelEvent
{
    private final int fHorizontalClicks;

    public FigurePeerScrollWheelEvent(Component source, int id, long when, int modifiers, Point point, int clickCount,
                                      boolean popupTrigger, int scrollType, int verticalClicks, int horizontalClicks)
    {
        // The scroll amount is fixed at 1, verticalClicks becomes the base event's wheel rotation,
        // and point must not be null because its x and y are read here.
        super(source, id, when, modifiers, point.x, point.y, clickCount, popupTrigger, scrollType, 1, verticalClicks);
        fHorizontalClicks = horizontalClicks;
    }

    public int getHorizontalClicks()
    {
        return fHorizontalClicks;
    }
}
