/*
 * Stand-in for the host's Swing widget library: the items of a check box list whose check changed.
 */
package com.mathworks.mwswing.checkboxlist;

import java.util.EventObject;

public class ListCheckEvent extends EventObject {
    private final int firstIndex;
    private final int lastIndex;

    public ListCheckEvent(Object source, int firstIndex, int lastIndex) {
        super(source);
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }
}
