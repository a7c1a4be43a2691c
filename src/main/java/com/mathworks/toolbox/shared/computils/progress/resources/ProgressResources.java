/*
 * Loads RES_Progress once for the default locale and formats a key's pattern with MessageFormat,
 * so apostrophes in patterns must be doubled; unknown keys throw MissingResourceException.
 */
package com.mathworks.toolbox.shared.computils.progress.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the progress widgets, in RES_Progress; arguments fill the pattern's {0}, {1}, ...
 */
public final class ProgressResources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.progress.resources.RES_Progress");

    private ProgressResources() {
    }

    public static String getString(String key, Object... args) {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
