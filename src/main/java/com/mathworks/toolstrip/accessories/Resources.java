/*
 * Loads the toolstrip bundle once, when the class initialises, and returns its strings unchanged,
 * with no placeholder formatting.
 */
package com.mathworks.toolstrip.accessories;

import java.util.ResourceBundle;

/**
 * Strings of the toolstrip's own menus and tooltips.
 */
public final class Resources {
    private static final ResourceBundle sBundle = ResourceBundle.getBundle("com.mathworks.toolstrip.resources.RES_Toolstrip");

    private Resources() {
    }

    public static String getString(String key) {
        // A missing key throws MissingResourceException.
        return sBundle.getString(key);
    }
}
