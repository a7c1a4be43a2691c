/*
 * Holds pixel sizes for the property views, each computed once at class load by
 * ResolutionUtils.scaleSize from a base of 250 or 100, so the sizes follow display scaling.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.util.ResolutionUtils;

/**
 * Some Dimensions used in the ui.
 */
public class DimensionConstants {

    public static final int STRINGVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int INTEGERVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int INTEGERVECTORVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int ENUMVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);
    /**
     * BooleanView sets its combo box's minimum, maximum and preferred width to this value.
     */
    public static final int BOOLEANVIEW_UI_WIDTH = ResolutionUtils.scaleSize(250);

    public static final int STRINGVECTORVIEW_SCROLL_PANE_MIN_WIDTH = ResolutionUtils.scaleSize(250);
    public static final int STRINGVECTORVIEW_SCROLL_PANE_HEIGHT = ResolutionUtils.scaleSize(100);

    // Utility class. Prevent instantiation of this class.
    private DimensionConstants() {
    }
}
