/*
 * Stand-in for the host's Swing widget library: a grid layout with flags for how cells are filled,
 * here a plain GridLayout (the flags are not used).
 */
package com.mathworks.mwswing;

import java.awt.GridLayout;

public class MGridLayout extends GridLayout {
    public MGridLayout(int rows, int columns, int horizontalGap, int verticalGap, int flags) {
        super(rows, columns, horizontalGap, verticalGap);
    }
}
