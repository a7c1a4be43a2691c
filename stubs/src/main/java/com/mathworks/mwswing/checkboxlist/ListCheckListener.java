/*
 * Stand-in for the host's Swing widget library: told when items of a check box list are checked
 * or unchecked.
 */
package com.mathworks.mwswing.checkboxlist;

import java.util.EventListener;

public interface ListCheckListener extends EventListener {
    void valueChanged(ListCheckEvent event);
}
