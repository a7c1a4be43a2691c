/*
 * Stand-in for the host's XML message catalog system, which reads the catalogs under the
 * installation root. Here a message's text is its catalog and message id followed by its
 * arguments.
 */
package com.mathworks.fl.i18n;

import com.mathworks.resource_core.BaseMsgID;

import java.util.Locale;

public final class XMLMessageSystem {

    private XMLMessageSystem() {
    }

    /**
     * Sets the installation root that the catalogs are read from; the stand-in reads no files.
     */
    public static void initializeXMLMessageSystem(final String root) {
    }

    /**
     * Returns the text of the message in the locale; the stand-in has one text for all locales.
     */
    public static String getMessage(final BaseMsgID id, final Locale locale) {
        final StringBuilder text = new StringBuilder(id.getCatalogId()).append(':').append(id.getMessageId());
        final Object[] arguments = id.getArguments();
        for (int i = 0; i < arguments.length; i++) {
            text.append(i == 0 ? ": " : ", ").append(arguments[i]);
        }
        return text.toString();
    }
}
