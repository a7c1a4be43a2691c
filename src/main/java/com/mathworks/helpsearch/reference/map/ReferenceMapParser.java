/*
 * Reads an XML reference map and loads its entries into a ReferenceEntityNode tree. parse builds a
 * DOM with external entities and DTD loading turned off. For each docitem element it takes the
 * destination name, the entity type and an optional product, then adds one mapping per nested
 * srcitem, keyed by that item's src pattern. Construct with the map file, the documentation set
 * used to look up products and the default item, then call parse, which adds to the given tree
 * rather than replacing it.
 */
package com.mathworks.helpsearch.reference.map;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.reference.RefEntityType;
import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ReferenceMapParser {
    private static final String DOCITEM_ELEMENT = "docitem";
    private static final String REF_ENTITY_ATTR = "refentityname";
    private static final String TYPE_ATTR = "type";
    private static final String SRC_PATTERN_ATTR = "src";
    private static final String PRODUCT_ATTR = "product";
    private static final String SRC_ITEM_ELEMENT = "srcitem";

    private final File fRefMapFile;
    private final DocumentationSet fDocSet;
    private final DocSetItem fDocSetItem;


    public ReferenceMapParser(File refMapFile, DocumentationSet docSet, DocSetItem currentItem) {
        fRefMapFile = refMapFile;
        fDocSet = docSet;
        fDocSetItem = currentItem;
    }

    public void parse(ReferenceEntityNode entityTree) throws IOException, SAXException, ParserConfigurationException {
        Document doc = getRefMapDocument();
        // getElementsByTagName matches docitem elements at any depth below the root element, in
        // document order.
        NodeList docItemNodes = doc.getDocumentElement().getElementsByTagName(DOCITEM_ELEMENT);

        for (int i = 0; i < docItemNodes.getLength(); i++) {
            parseDocItemNode(entityTree, docItemNodes.item(i));
        }
    }

    private void parseDocItemNode(ReferenceEntityNode entityTree, Node docItem) {
        // refentityname, type and src are required: getNamedItem returns null for a missing
        // attribute, and the getTextContent call on it then throws.
        String destString = docItem.getAttributes().getNamedItem(REF_ENTITY_ATTR).getTextContent();
        RefEntityType type = getEntityType(docItem);
        DocSetItem docSetItem = getDocSetItemFormMapping(docItem);
        // A null type means the type name was not recognized, so the whole docitem and all of its
        // srcitems are skipped.
        if (type != null) {
            NodeList srcItemNodes = ((Element) docItem).getElementsByTagName(SRC_ITEM_ELEMENT);
            for (int i = 0; i < srcItemNodes.getLength(); i++) {
                Node srcItemNode = srcItemNodes.item(i);
                String srcPattern = getSourcePattern(srcItemNode);
                entityTree.add(srcPattern, destString, type, docSetItem);
            }
        }
    }

    private static RefEntityType getEntityType(Node docItem) {
        String destTypeString = docItem.getAttributes().getNamedItem(TYPE_ATTR).getTextContent();
        try {
            // Uppercasing with a fixed English locale keeps the match independent of the default
            // locale, so type="method" becomes METHOD; valueOf throws for any other name, and that
            // exception is caught below.
            return RefEntityType.valueOf(destTypeString.toUpperCase(Locale.ENGLISH));
        } catch (Exception e) {
            /* unknown type: the doc item is skipped */
            return null;
        }
    }

    private DocSetItem getDocSetItemFormMapping(Node docItem) {
        Node prodAttr = docItem.getAttributes().getNamedItem(PRODUCT_ATTR);
        // With no product attribute the mapping belongs to the item given to the constructor; an
        // unknown short name fails the assertion when assertions are enabled and otherwise falls
        // back to that same item.
        if (prodAttr == null) {
            return fDocSetItem;
        } else {
            String shortName = prodAttr.getTextContent();
            DocSetItem docSetItem = fDocSet.getDocSetItemByShortName(shortName);
            if (docSetItem != null) {
                return docSetItem;
            } else {
                assert false : String.format("Invalid product attribute value: [%s] is not a valid product shortname", shortName);
                return fDocSetItem;
            }
        }
    }

    private static String getSourcePattern(Node srcItem) {
        return srcItem.getAttributes().getNamedItem(SRC_PATTERN_ATTR).getTextContent();
    }

    private Document getRefMapDocument() throws ParserConfigurationException, IOException, SAXException {
        DOMParser domParser = new DOMParser();
        /* do not resolve external entities or DTDs */
        domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        domParser.parse(getRefMapInputSource());

        return domParser.getDocument();
    }
    
    /**
     * Protected so a subclass can read the map from another source; the default opens the file and
     * throws FileNotFoundException if it cannot be opened.
     */
    protected InputSource getRefMapInputSource() throws FileNotFoundException {
        return new InputSource(new FileInputStream(fRefMapFile));
    }
}
