/*
 * Lets handlers tell figure-made mouse events from user input by their type.
 */
package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * A mouse event made for a figure rather than made by the user.
 */
public class FigurePeerMouseEvent extends MouseEvent
{
    public FigurePeerMouseEvent(Component source, int button, int id, long when, Point point, int modifiers,
                                int clickCount, boolean popupTrigger)
    {
        // Reorders the arguments for MouseEvent: the point splits into x and y and the button
        // moves last; a null point throws.
        super(source, id, when, modifiers, point.x, point.y, clickCount, popupTrigger, button);
    }
}
