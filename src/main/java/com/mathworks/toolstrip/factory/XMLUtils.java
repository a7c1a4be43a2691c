/*
 * Turns attributes of SimpleElement nodes into typed values for the tool set and tab readers.
 * Every malformed value is reported as a DataFormatException that names the tag and attribute. A
 * missing attribute gives the caller's default, or null for the bundle, except the id, which is
 * required. getString builds dotted keys into a tool set's resource bundle.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

/**
 * Reading of the attributes of tool set and tab XML, and of the tool strings in a tool set's
 * resource bundle.
 */
final class XMLUtils {
    private static final String ID_ATTRIBUTE = "id";
    private static final String RESOURCE_BUNDLE_ATTRIBUTE = "resource_bundle";

    private XMLUtils() {
    }

    /**
     * The bundle string whose key is the parts joined by dots, e.g. "Tool.open.Label".
     *
     * @throws MissingResourceException if the bundle has no such key
     */
    static String getString(ResourceBundle bundle, String... keyParts) {
        // A single part is used as the key unchanged, and no parts give an empty key.
        return bundle.getString(String.join(".", keyParts));
    }

    /** The required id attribute of an element. */
    static String readIdAttribute(SimpleElement element, String tagName) throws DataFormatException {
        final String id = element.getAttribute(ID_ATTRIBUTE);
        // An empty id counts as missing, so id="" fails the same way as having no id.
        if (id == null || id.isEmpty()) {
            throw new DataFormatException("Missing required attribute " + tagName + ":" + ID_ATTRIBUTE);
        }
        return id;
    }

    /** The bundle named by the resource_bundle attribute, or null when there is none. */
    static ResourceBundle readResourceBundleAttribute(SimpleElement element) throws DataFormatException {
        final String name = element.getAttribute(RESOURCE_BUNDLE_ATTRIBUTE);
        if (name == null) {
            return null;
        }
        try {
            // The bundle is looked up for the default locale.
            return ResourceBundle.getBundle(name);
        } catch (MissingResourceException e) {
            // Only the bundle name is reported, and the MissingResourceException is not attached
            // as the cause.
            throw new DataFormatException("Unable to find resource bundle " + name);
        }
    }

    /** "true" or "false" in any case; the default when the attribute is missing. */
    static boolean readBooleanAttribute(SimpleElement element, String name, boolean defaultValue) throws DataFormatException {
        final String value = element.getAttribute(name);
        if (value == null) {
            return defaultValue;
        }
        // Folding with Locale.ENGLISH keeps "TRUE" equal to "true" whatever the default locale is.
        // Any other word, including "yes" or "1", is rejected.
        final String lower = value.toLowerCase(Locale.ENGLISH);
        if (!lower.equals("true") && !lower.equals("false")) {
            throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + name + "=" + value);
        }
        return lower.equals("true");
    }

    /**
     * The value is trimmed first, so " 12 " gives 12. Both "1.5" and an empty or blank value raise
     * DataFormatException. A missing attribute gives the default.
     */
    static int readIntegerAttribute(SimpleElement element, String name, int defaultValue) throws DataFormatException {
        final String value = element.getAttribute(name);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + name + "=" + value);
        }
    }

    /**
     * Trimmed like the integer reader. Note that "NaN" and "Infinity" parse without error, while a
     * blank value is rejected.
     */
    static float readFloatAttribute(SimpleElement element, String name, float defaultValue) throws DataFormatException {
        final String value = element.getAttribute(name);
        try {
            return value == null ? defaultValue : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            throw new DataFormatException("Invalid attibute " + element.getTagName() + ":" + name + "=" + value);
        }
    }
}
