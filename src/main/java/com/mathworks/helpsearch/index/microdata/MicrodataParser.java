/*
 * Finds and builds every top-level microdata item in one DOM document. parseDocument first walks
 * the whole tree once, recording the first element for each id and collecting elements that have
 * itemscope but no itemprop. It then builds each collected element in document order with that
 * full id map, so itemref can point anywhere in the page. Results accumulate in fTopLevelItems and
 * are read through getTopLevelItems.
 */
package com.mathworks.helpsearch.index.microdata;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A parser for a single DOM.
 */
public class MicrodataParser {
    public MicrodataParser(Document doc) {
        fDoc = doc;
    }

    private final Document fDoc;
    private final List<MicrodataItem> fTopLevelItems = new LinkedList<MicrodataItem>();
    private final Map<String, Node> fNodesById = new HashMap<String, Node>();

    public void parseDocument() {
        List<Node> topLevelItemNodes = new LinkedList<Node>();
        Node documentElement;

        // If getDocumentElement throws, the first html element is used instead; if there is none,
        // nothing is parsed.
        try {
            documentElement = fDoc.getDocumentElement();
        } catch (Exception e) {
            NodeList htmlElts = fDoc.getElementsByTagName("html");
            if (htmlElts.getLength() <= 0) {
                return;
            } else {
                documentElement = htmlElts.item(0);
            }
        }

        if (documentElement != null) {
            findTopLevelItemNodes(documentElement, topLevelItemNodes);
            for (Node topLevelItemNode : topLevelItemNodes) {
                MicrodataItem item = MicrodataItemBuilder.buildMicrodataItem(topLevelItemNode, fNodesById);
                fTopLevelItems.add(item);
            }
        }
    }

    private void findTopLevelItemNodes(Node node, List<Node> topLevelItems) {
        short nodeType = node.getNodeType();
        if (nodeType == Node.ELEMENT_NODE) {
            String id = MicrodataUtils.getAttribute(node, "id");
            if (id != null && !fNodesById.containsKey(id)) { // account for bad documents - keep first instance of an id
                fNodesById.put(id, node);
            }
            if (isTopLevelItem(node)) {
                topLevelItems.add(node);
            }
        }
        // The walk continues inside items, so an itemscope element without itemprop that is nested
        // in another item is still collected as top-level.
        for (int i = 0, numChildren = node.getChildNodes().getLength(); i < numChildren; i++) {
            findTopLevelItemNodes(node.getChildNodes().item(i), topLevelItems);
        }
    }

    private static boolean isTopLevelItem(Node node) {
        // has an itemscope attribute but no itemprop attribute of its own
        return MicrodataUtils.getAttribute(node, "itemscope") != null &&
                MicrodataUtils.getAttribute(node, "itemprop") == null;
    }

    public List<MicrodataItem> getTopLevelItems() {
        return Collections.unmodifiableList(fTopLevelItems);
    }
}
