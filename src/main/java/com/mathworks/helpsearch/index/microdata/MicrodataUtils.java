/*
 * Helpers that read DOM attributes for the microdata builder and report which attribute carries a
 * property's value for a given tag.
 */
package com.mathworks.helpsearch.index.microdata;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;

public class MicrodataUtils {
    /**
     * Maps lowercase tag names to the attribute that holds an itemprop value, such as img to src
     * or a to href; tags not listed take their value from text content.
     */
    private static final Map<String, String> PROPERTY_ATTRIBUTE_TAGS = new HashMap<String, String>();

    static {
        PROPERTY_ATTRIBUTE_TAGS.put("meta", "content");

        PROPERTY_ATTRIBUTE_TAGS.put("audio", "src");
        PROPERTY_ATTRIBUTE_TAGS.put("embed", "src");
        PROPERTY_ATTRIBUTE_TAGS.put("iframe", "src");
        PROPERTY_ATTRIBUTE_TAGS.put("img", "src");
        PROPERTY_ATTRIBUTE_TAGS.put("source", "src");
        PROPERTY_ATTRIBUTE_TAGS.put("video", "src");

        PROPERTY_ATTRIBUTE_TAGS.put("a", "href");
        PROPERTY_ATTRIBUTE_TAGS.put("area", "href");
        PROPERTY_ATTRIBUTE_TAGS.put("link", "href");

        PROPERTY_ATTRIBUTE_TAGS.put("object", "data");

        PROPERTY_ATTRIBUTE_TAGS.put("time", "datetime");

        PROPERTY_ATTRIBUTE_TAGS.put("data", "value");
    }

    /**
     * Lowercases with the English locale, so "IMG" and "img" match regardless of the default
     * locale.
     */
    static String getPropertyAttribute(final String tagName) {
        return PROPERTY_ATTRIBUTE_TAGS.get(tagName.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns null when the attribute is absent.
     */
    static String getAttribute(final Node node, final String attName) {
        final Node attNode = node.getAttributes().getNamedItem(attName);
        return attNode == null ? null : attNode.getNodeValue();
    }
}
