/*
 * Builds one MicrodataItem per itemscope element by walking its DOM subtree and then the elements
 * named in its itemref attribute. Attribute-valued properties are read straight from the element.
 * Other itemprop elements open a DocumentBody that collects the text and tags beneath them until
 * the element closes. An element with both itemscope and itemprop becomes a nested item, built by
 * a fresh builder that inherits the currently open bodies, so text inside a nested item is also
 * collected by enclosing properties. The id map is supplied by the caller and is only read here.
 */
package com.mathworks.helpsearch.index.microdata;

import com.mathworks.helpsearch.index.DocumentBody;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a MicrodataItem from a DOM Node. This handles nested MicrodataItems.
 */
public class MicrodataItemBuilder {
    private final Node fNode;
    private final MicrodataItem fItem;
    private final Map<String, Node> fNodesById;
    /**
     * Nodes already walked for this item. A second visit throws IllegalStateException, so an
     * itemref that points into the item's own subtree, at the item itself, or lists the same id
     * twice fails.
     */
    private final Set<Node> fVisitedNodes = new HashSet<Node>();
    /**
     * Open content bodies, with the newest at index 0; every text node is appended to all of them.
     */
    private final List<DocumentBody> fActiveProperties = new LinkedList<DocumentBody>();

    private MicrodataItemBuilder(Node node,
                                 Map<String, Node> nodesById,
                                 List<DocumentBody> activeProperties) {
        fNode = node;
        fItem = new MicrodataItem(MicrodataUtils.getAttribute(fNode, "itemtype"));
        fNodesById = nodesById;
        // Copies the caller's list so that pushes and pops here leave the parent's list unchanged,
        // while the body objects themselves are shared.
        fActiveProperties.addAll(activeProperties);
    }

    static MicrodataItem buildMicrodataItem(final Node node, final Map<String, Node> nodesById) {
        return buildMicrodataItem(node, nodesById, Collections.<DocumentBody>emptyList());
    }

    private static MicrodataItem buildMicrodataItem(final Node node, final Map<String, Node> nodesById, final List<DocumentBody> activeProperties) {
        MicrodataItemBuilder builder = new MicrodataItemBuilder(node, nodesById, activeProperties);
        builder.createMicrodataItem();
        return builder.fItem;
    }

    private void createMicrodataItem() {
        fVisitedNodes.add(fNode);
        // Children are walked before itemref targets, all from a list taken up front.
        List<Node> pendingNodes = new LinkedList<Node>(getChildNodes(fNode));
        pendingNodes.addAll(getItemRefNodes());

        for (Node pendingNode : pendingNodes) {
            parseNodeWithinItemScope(pendingNode);
        }
    }

    /**
     * Ids with no matching node are skipped, and a missing itemref attribute yields an empty list.
     */
    private List<Node> getItemRefNodes() {
        String[] itemRefIds = getMicrodataAttribute(fNode, "itemref");
        if (itemRefIds != null) {
            List<Node> itemRefNodes = new LinkedList<Node>();
            for (String itemRefId : itemRefIds) {
                Node itemRefNode = fNodesById.get(itemRefId);
                if (itemRefNode != null) {
                    itemRefNodes.add(itemRefNode);
                }
            }
            return itemRefNodes;
        } else {
            return Collections.<Node>emptyList();
        }
    }

    private void parseNodeWithinItemScope(Node current) {
        if (fVisitedNodes.contains(current)) {
            throw new IllegalStateException();
        }
        fVisitedNodes.add(current);

        if (current.getNodeType() == Node.ELEMENT_NODE) {
            handleElementNode(current);
        } else if (current.getNodeType() == Node.TEXT_NODE) {
            handleTextNode(current);
        }
    }

    /**
     * An element with itemscope but no itemprop is skipped entirely here, so its subtree adds
     * nothing to this item; the parser collects it as its own top-level item.
     */
    private void handleElementNode(Node current) {
        String itemScope = MicrodataUtils.getAttribute(current, "itemscope");
        String[] props = getMicrodataAttribute(current, "itemprop");
        if (itemScope == null) {
            for (DocumentBody body : fActiveProperties) {
                body.appendTagReplacement(current.getNodeName());
            }
            // A property is content-valued when its tag has no value attribute in MicrodataUtils.
            // For example, <span itemprop="title">Plot</span> opens a body, while <meta
            // itemprop="title" content="Plot"> stores "Plot" at once. Children are walked either
            // way.
            final boolean isContentProperty = (props != null && !handleAttributeProperty(current, props));
            if (isContentProperty) {
                startContentProperty();
            }
            final List<Node> children = getChildNodes(current);
            for (Node child : children) {
                parseNodeWithinItemScope(child);
            }
            if (isContentProperty) {
                // Closing only after the children keeps the body open for all nested text, and
                // every listed property name receives the same body text.
                endContentProperty(props);
            }
        } else if (props != null) {
            handleNestedItem(current, props);
        }
    }

    /**
     * Stores the attribute's value under every listed name; if the attribute is absent, null is
     * stored.
     */
    private boolean handleAttributeProperty(Node current, String[] props) {
        String propertyAttribute = MicrodataUtils.getPropertyAttribute(current.getNodeName());
        if (propertyAttribute != null) {
            for (String prop : props) {
                fItem.addStringProperty(prop, MicrodataUtils.getAttribute(current, propertyAttribute));
            }
            return true;
        }
        return false;
    }

    private void startContentProperty() {
        fActiveProperties.add(0, new DocumentBody());
    }

    private void endContentProperty(final String[] props) {
        final DocumentBody last = fActiveProperties.remove(0);
        for (String prop : props) {
            fItem.addStringProperty(prop, last.getBody());
        }
    }

    private void handleNestedItem(Node current, String[] props) {
        MicrodataItem childItem = MicrodataItemBuilder.buildMicrodataItem(current, fNodesById, fActiveProperties);
        for (String prop : props) {
            fItem.addItemProperty(prop, childItem);
        }
    }

    private void handleTextNode(Node current) {
        final String value = current.getNodeValue();
        for (DocumentBody body : fActiveProperties) {
            body.appendText(value);
        }
    }

    private static String[] getMicrodataAttribute(Node node, String attName) {
        String attValue = MicrodataUtils.getAttribute(node, attName);
        // Splits on single whitespace characters, so itemprop="title name" gives two property
        // names.
        return attValue == null ? null : attValue.split("\\s");
    }

    private static List<Node> getChildNodes(Node node) {
        NodeList childNodes = node.getChildNodes();
        if (childNodes == null || childNodes.getLength() <= 0) {
            return Collections.emptyList();
        } else {
            List<Node> childList = new LinkedList<Node>();
            for (int i = 0; i < childNodes.getLength(); i++) {
                childList.add(childNodes.item(i));
            }
            return childList;
        }
    }
}
