/*
 * Looks up widget texts in a bundle loaded once when the class initialises, then fills their
 * placeholders with MessageFormat.
 */
package com.mathworks.toolbox.shared.computils.widgets.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the shared widgets, in RES_Widgets; arguments fill the pattern's {0}, {1}, ...
 */
public final class CompUtilWidgetResources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.widgets.resources.RES_Widgets");

    private CompUtilWidgetResources() {
    }

    public static String getString(String key, Object... args) {
        // Every pattern goes through MessageFormat even with no arguments, so a single quote in it
        // must be doubled to show; a missing key throws MissingResourceException.
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
