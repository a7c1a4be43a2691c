/*
 * Stand-in for the host editor's colors of the token categories; the lexer stand-in sends no
 * categories, so no color is mapped.
 */
package com.mathworks.widgets.text.mcode;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class MTokenColorMap {
    public Map<Integer, Color> getColorMap() {
        return new HashMap<Integer, Color>();
    }
}
