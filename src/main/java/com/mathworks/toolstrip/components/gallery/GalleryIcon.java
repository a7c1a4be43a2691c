/*
 * Enumeration of the image files used by galleries. Each constant holds one file name, and getIcon
 * loads that file from the gallery resources folder using this class's class loader.
 */
package com.mathworks.toolstrip.components.gallery;

import com.mathworks.common.icons.IconContainer;
import com.mathworks.common.icons.IconEnumerationUtils;

import javax.swing.ImageIcon;

/**
 * Icons for galleries.
 */
public enum GalleryIcon implements IconContainer {
    FAVORITES_CATEGORY_ICON("star_title.png"),
    ACTIVE_FAVORITE_ICON("active_star.png"),
    INACTIVE_FAVORITE_ICON("inactive_star.png"),
    HOVER_STAR("hover_star.png"),
    PRESSED_STAR("pressed_star.png"),
    MOVE_TO_TOP_ICON_ICON_VIEW("move_to_top_icon_view.gif"),
    MOVE_TO_TOP_ICON_DETAILS_VIEW("move_to_top_details_view.png"),
    ICON_VIEW_ICON("view_icon_24.png"),
    ICON_VIEW_DEPRESSED_ICON("view_icon_depressed_24.png"),
    LIST_VIEW_ICON("view_list_24.png"),
    LIST_VIEW_DEPRESSED_ICON("view_list_depressed_24.png"),
    BROWSE_VIEW_ICON("view_browse_24.png"),
    BROWSE_VIEW_DEPRESSED_ICON("view_browse_depressed_24.png"),
    CLOSE("close_16.png"),
    CLOSE_HOVER("close_hover_16.png"),
    CLOSE_PRESSED("close_pressed_16.png")
    ;
    private final String fName;

    private GalleryIcon(String name) {
        fName = name;
    }

    public ImageIcon getIcon() {
        // The load goes through IconEnumerationUtils on every call, with the folder and file name
        // passed separately.
        return IconEnumerationUtils.getIcon(GALLERY_ICON_LOCATION, fName, GalleryIcon.class.getClassLoader());
    }

    /**
     * This is a compile-time constant string, so it can be read by getIcon even though it is
     * declared after the enum constants.
     */
    private static final String GALLERY_ICON_LOCATION = "/com/mathworks/toolstrip/components/gallery/resources";
}
