/*
 * Stand-in for the host's key binding manager: a key sequence.
 */
package com.mathworks.mwswing.binding;

public class KeyStrokeList {
    private final javax.swing.KeyStroke[] fStrokes;

    public KeyStrokeList(javax.swing.KeyStroke... strokes) {
        fStrokes = strokes.clone();
    }

    public javax.swing.KeyStroke[] toKeyStrokeArray() {
        return fStrokes.clone();
    }
}
