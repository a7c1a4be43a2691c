/*
 * Lists the toolstrip's image resources. Each constant stores a file name, and getIcon asks
 * IconEnumerationUtils to load that file from the /com/mathworks/toolstrip/resources folder
 * through this class's own class loader.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

public enum ToolstripIcons implements IconContainer {
    COLLAPSE_SECTION_DOWN( "navigate-open.png" ),
    COLLAPSE_UP( "ToolstripCollapse_16.png" ),
    COLLAPSE_DOWN( "ToolstripExpand_16.png" ),
    HEADER_BACKGROUND( "header-background.png" ),

    SCROLL_DOWN( "scroll_down.png" ),
    SCROLL_LEFT( "scroll_left.png" ),
    SCROLL_RIGHT( "scroll_right.png" ),
    SCROLL_UP( "scroll_up.png" ),
    /// Toggle buttons
    CHECKBOX_CHECKED( "checkbox-checked.png" ),
    CHECKBOX_UNCHECKED( "checkbox-unchecked.png"),
    RADIO_CHECKED("radio-checked.png"),
    RADIO_UNCHECKED("radio-unchecked.png"),
    CHECKBOX_CHECKED_POPUPLIST("check_16.png"),
    CHECKBOX_CHECK_ROLLOVER("check_outline_16.png"),

    SHOW_SUB_LIST("show_sub_list.png"),

    SHADOW_16( "shadow_16.png" ),
    SHADOW_24( "shadow_24.png" ),
    SLIDER_THUMB("slider-thumb.png");

    // Internals
    private final String fName;

    /**
     * Only the file name is stored; nothing is loaded until getIcon is called.
     */
    ToolstripIcons( String name ) {
        fName = name;
    }
    
    /**
     * The lookup is delegated on every call; the resource path and class loader are the same for
     * every constant.
     */
    public ImageIcon getIcon() {
        return IconEnumerationUtils.getIcon("/com/mathworks/toolstrip/resources",
                                            fName,
                                            ToolstripIcons.class.getClassLoader());
    }
}
