/*
 * A progress bar that, only when running on Macintosh, replaces its look-and-feel UI with the
 * basic Swing progress bar UI at the end of each constructor.
 */
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.util.PlatformInfo;

import javax.swing.BoundedRangeModel;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class CompUtilsJProgressBar extends MJProgressBar {
    public CompUtilsJProgressBar(final int orient, final int min, final int max) {
        super(orient, min, max);
        workAroundMacBug();
    }

    public CompUtilsJProgressBar(final int min, final int max) {
        super(min, max);
        workAroundMacBug();
    }

    public CompUtilsJProgressBar(final BoundedRangeModel newModel) {
        super(newModel);
        workAroundMacBug();
    }
    
    /**
     * On any other platform, the UI that the superclass constructor installed is left unchanged.
     */
    private void workAroundMacBug() {
        if (PlatformInfo.isMacintosh()) {
            setUI(new BasicProgressBarUI());
        }
    }
}
