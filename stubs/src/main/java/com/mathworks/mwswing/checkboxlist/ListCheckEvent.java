/*
 * Stand-in for the host's Swing widget library: the checks of a check box list changed.
 */
package com.mathworks.mwswing.checkboxlist;

import java.util.EventObject;

public class ListCheckEvent extends EventObject {
    public ListCheckEvent(Object source) {
        super(source);
    }
}
