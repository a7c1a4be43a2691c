/*
 * Loads the error dialog texts once, for the default locale at class load, and returns them by key
 * without formatting; an unknown key throws MissingResourceException.
 */
package com.mathworks.toolbox.shared.computils.exceptions.resources;

import java.util.ResourceBundle;

/**
 * The texts of the shared error dialogs, in RES_Exceptions.
 */
public final class ExceptionResources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.exceptions.resources.RES_Exceptions");

    private ExceptionResources() {
    }

    public static String getString(String key) {
        return BUNDLE.getString(key);
    }
}
