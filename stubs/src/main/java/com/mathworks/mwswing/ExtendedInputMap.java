/*
 * Stand-in for the host's Swing extensions: an InputMap that also binds key sequences. A sequence of
 * one key stroke is an ordinary binding.
 */
package com.mathworks.mwswing;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class ExtendedInputMap extends InputMap {
    private final Map<List<KeyStroke>, Object> fSequences = new HashMap<List<KeyStroke>, Object>();

    public void put(KeyStroke[] strokes, Object key) {
        if (strokes.length == 1) {
            put(strokes[0], key);
        } else {
            fSequences.put(Arrays.asList(strokes), key);
        }
    }

    public void remove(KeyStroke[] strokes) {
        if (strokes.length == 1) {
            remove(strokes[0]);
        } else {
            fSequences.remove(Arrays.asList(strokes));
        }
    }
}
