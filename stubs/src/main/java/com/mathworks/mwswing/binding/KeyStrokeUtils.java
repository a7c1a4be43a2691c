/*
 * Stand-in for the host's key binding manager: key strokes as text, e.g. "Ctrl+S".
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

public final class KeyStrokeUtils {
    private KeyStrokeUtils() {
    }

    public static String translateKeyStroke(KeyStroke stroke) {
        final String modifiers = KeyEvent.getModifiersExText(stroke.getModifiers());
        final String key = KeyEvent.getKeyText(stroke.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    /** The label followed by the action's first key sequence in parentheses, if it has one. */
    public static String appendShortcut(String label, ExtendedAction action) {
        final List<KeyStrokeList> accelerators = action.getAccelerators();
        if (accelerators == null || accelerators.isEmpty()) {
            return label;
        }
        final StringBuilder text = new StringBuilder(label).append(" (");
        final KeyStroke[] strokes = accelerators.get(0).toKeyStrokeArray();
        for (int i = 0; i < strokes.length; i++) {
            text.append(i > 0 ? " " : "").append(translateKeyStroke(strokes[i]));
        }
        return text.append(')').toString();
    }
}
