/*
 * Lets handlers tell figure-made key events from user input by their type.
 */
package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A key event made for a figure rather than typed by the user.
 */
public class FigureKeyEvent extends KeyEvent
{
    public FigureKeyEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar)
    {
        // Arguments reach KeyEvent unchanged and in the same order.
        super(source, id, when, modifiers, keyCode, keyChar);
    }
}
