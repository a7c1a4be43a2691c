/*
 * Stand-in for the host's simple DOM: an XML element whose missing attributes read as null.
 */
package com.mathworks.mwswing;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimpleElement {
    private final Element fElement;

    public SimpleElement(Element element) {
        fElement = element;
    }

    public String getTagName() {
        return fElement.getTagName();
    }

    public boolean hasAttribute(String name) {
        return fElement.hasAttribute(name);
    }

    /** Null when the element has no such attribute. */
    public String getAttribute(String name) {
        return fElement.hasAttribute(name) ? fElement.getAttribute(name) : null;
    }

    /** The child elements, in document order. */
    public SimpleNodeList getChildElements() {
        return getChildrenByTagName(null);
    }

    /** The child elements with that tag; null gives all. */
    public SimpleNodeList getChildrenByTagName(String tagName) {
        final SimpleNodeList children = new SimpleNodeList();
        for (Node node = fElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tagName == null || tagName.equals(((Element) node).getTagName()))) {
                children.add(new SimpleElement((Element) node));
            }
        }
        return children;
    }

    /** The text inside the element, trimmed. */
    public String getText() {
        return fElement.getTextContent().trim();
    }
}
