/*
 * Looks up gallery strings in one resource bundle, which is loaded for the default locale when the
 * class is first initialized.
 */
package com.mathworks.toolstrip.components.gallery;

import java.util.ResourceBundle;

/**
 * Strings of the gallery views and popup.
 */
public final class GalleryResources {
    private static final ResourceBundle sBundle =
            ResourceBundle.getBundle("com.mathworks.toolstrip.components.gallery.resources.RES_Gallery");

    private GalleryResources() {
    }

    public static String getString(String key) {
        // Throws MissingResourceException when the key is absent.
        return sBundle.getString(key);
    }
}
