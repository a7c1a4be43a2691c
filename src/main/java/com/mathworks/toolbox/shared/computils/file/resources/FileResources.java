/*
 * Loads RES_File once and fills the pattern for a key with MessageFormat, so single quotes in
 * patterns must be doubled; an unknown key throws MissingResourceException.
 */
package com.mathworks.toolbox.shared.computils.file.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the file utilities, in RES_File; arguments fill the pattern's {0}, {1}, ...
 */
public final class FileResources {
    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.file.resources.RES_File");

    private FileResources() {
    }

    public static String getString(String key, Object... args) {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }
}
