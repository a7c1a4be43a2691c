/*
 * Stand-in for the host's Swing widget library: a popup list of actions; choosing one runs it.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.Action;

public class ScrollablePopupList extends MJPopupMenu {
    public ScrollablePopupList(Action[] actions) {
        for (Action action : actions) {
            add(action);
        }
    }

    public void showPopup(Component invoker, int x, int y) {
        show(invoker, x, y);
    }
}
