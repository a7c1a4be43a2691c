/*
 * Stand-in for the host's Swing extensions: a JProgressBar.
 */
package com.mathworks.mwswing;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

public class MJProgressBar extends JProgressBar {
    public MJProgressBar(int orient, int min, int max) {
        super(orient, min, max);
    }

    public MJProgressBar(int min, int max) {
        super(min, max);
    }

    public MJProgressBar(BoundedRangeModel model) {
        super(model);
    }
}
