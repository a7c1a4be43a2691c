/*
 * Records one element of a parsed document: its lower-cased name, a private copy of its attributes
 * and a link to its enclosing element. Handlers walk the parent chain to find where text falls.
 */
package com.mathworks.helpsearch.index;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class XmlTagInfo {
    
    private final XmlTagInfo fParent;
    private final String fTagName;
    private final Map<String, String> fAttributes;

    public XmlTagInfo(String tagname, Map<String, String> attributes, XmlTagInfo parent) {
        // Lower-casing with an English locale keeps the result independent of the default locale.
        fTagName = (tagname == null) ? null : tagname.toLowerCase(Locale.ENGLISH);
        fAttributes = new HashMap<>(attributes); // Copy in case the original is changed.
        fParent = parent;
    }

    public String getTagName() {
        return fTagName;
    }

    public String getAttribute(String name) {
        return fAttributes.get(name);
    }
    
    public XmlTagInfo getParent() {
        return fParent;
    }
    
    /**
     * Walks from this tag up through its parents. For example, text in a b inside a script gives
     * true for "script".
     */
    public boolean isWithinTag(String tagName) {
        XmlTagInfo current = this;
        while (current != null) {
            if (current.getTagName().equalsIgnoreCase(tagName)) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Attribute order follows the HashMap, so it is not the source order.
        sb.append("<").append(fTagName);
        for (Map.Entry<String, String> entry : fAttributes.entrySet()) {
            sb.append(' ').append(entry.getKey()).append("=\"").append(entry.getValue()).append("\"");
        }
        sb.append(">");
        return sb.toString();
    }
}
