/*
 * Stand-in for the host's Swing extensions: a JScrollPane that tells whether it is scrolled to the
 * bottom.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;

public class MJScrollPane extends JScrollPane {
    public MJScrollPane(Component view) {
        super(view);
    }

    public MJScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
    }

    /** Whether the view is scrolled as far down as it goes. */
    public boolean isAtBottom() {
        final BoundedRangeModel model = getVerticalScrollBar().getModel();
        return model.getValue() + model.getExtent() >= model.getMaximum();
    }
}
