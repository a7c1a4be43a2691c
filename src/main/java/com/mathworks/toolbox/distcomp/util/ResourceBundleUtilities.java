/*
 * Builds the bundle name from the package of the messenger's own runtime class, looks the key up
 * there, and fills the pattern with the messenger's parameters. A missing bundle or key falls back
 * to the default message, and then to the key text.
 */
package com.mathworks.toolbox.distcomp.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Formats the messages of objects that name their text by a resource key. The text is looked up
 * in the resource bundle of the object's package, {@code <package>.resources.RES_<last part of
 * the package name>}, and filled with the object's parameters.
 */
public final class ResourceBundleUtilities {

    /**
     * An object whose message comes from a resource bundle.
     */
    public interface ResourceBundleMessenger {
        /** The parameters that fill the message. */
        Object[] getParams();

        /** The key of the message in the bundle. */
        Object getResourceKey();

        /** The message to use where the bundle has none, or null. */
        String getDefaultMessage();
    }

    private ResourceBundleUtilities() {
    }

    /**
     * Returns the messenger's text from its package's bundle, filled with its parameters. Where
     * the bundle or key is missing, the default message is returned, else the key.
     */
    public static String getMessage(final ResourceBundleMessenger messenger) {
        // This is the messenger's package, not this class's. For
        // com.mathworks.toolbox.distcomp.util the bundle is
        // com.mathworks.toolbox.distcomp.util.resources.RES_util.
        final String packageName = messenger.getClass().getPackage().getName();
        final String bundleName = packageName + ".resources.RES_"
                + packageName.substring(packageName.lastIndexOf('.') + 1);
        // String.valueOf turns a null key into "null".
        final String key = String.valueOf(messenger.getResourceKey());
        try {
            final String pattern = ResourceBundle.getBundle(bundleName).getString(key);
            final Object[] params = messenger.getParams();
            // When there are no parameters, the pattern is returned untouched, so MessageFormat
            // does not process its quotes and braces. Otherwise {0}, {1} and so on are filled in
            // order.
            return (params == null || params.length == 0) ? pattern : MessageFormat.format(pattern, params);
        } catch (final MissingResourceException e) {
            final String defaultMessage = messenger.getDefaultMessage();
            return defaultMessage != null ? defaultMessage : key;
        }
    }
}
