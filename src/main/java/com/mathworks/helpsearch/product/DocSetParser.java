/*
 * Builds a documentation set from an XML configuration file that a subclass supplies. getDocSet
 * parses the file into a DOM, reads the "format" element to pick a builder, then turns each
 * "product" element under "product-list" into a product through the subclass factory. When a base
 * code map builder is set, it fills the map only after all products are added. Every exception on
 * this path is swallowed, and the caller gets null.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.ContentFormat;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class DocSetParser<T extends DocumentationSet> {
    /**
     * Optional. When it is null, parseDocSet skips base code map population.
     */
    private final BaseCodeMapBuilder fBaseCodeMapBuilder;

    public DocSetParser() {
        this(null);
    }

    public DocSetParser(BaseCodeMapBuilder mapBuilder) {
        fBaseCodeMapBuilder = mapBuilder;
    }

    protected abstract File getDocSetConfigFile();

    protected abstract DocumentationSetBuilder<T> getDocSetBuilder(ContentFormat format);

    /**
     * alternateShortNames has no entries or exactly one, because parseProduct reads at most one
     * alt-short-name element.
     */
    protected abstract DocProduct createNewProduct(T docSet, String shortName, String displayName, String helpLocation, String... alternateShortNames);

    /**
     * A missing file, malformed XML, or a missing format or product-list element (which causes a
     * NullPointerException further down) all end here and return null instead of propagating.
     */
    protected T getDocSet() {
        try {
            Document doc = getDocsetDocument();
            return parseDocSet(doc.getDocumentElement()).toDocumentationSet();
        } catch (Exception e) {
            return null;
        }
    }

    protected DocumentationSetBuilder<T> parseDocSet(Element rootNode) {
        // item(0) is null when no format element exists, so the following getTextContent throws.
        Node formatNode = rootNode.getElementsByTagName("format").item(0);
        ContentFormat format = getFormatFromString(formatNode.getTextContent());
        DocumentationSetBuilder<T> docSetBuilder = getDocSetBuilder(format);

        Node productListNode = rootNode.getElementsByTagName("product-list").item(0);
        parseProducts(docSetBuilder, productListNode);

        // Runs after parseProducts so the map is built from the full set of products.
        if (fBaseCodeMapBuilder != null) {
            fBaseCodeMapBuilder.populateBaseCodeMap(docSetBuilder.toDocumentationSet());
        }

        return docSetBuilder;
    }

    private void parseProducts(DocumentationSetBuilder<T> documentationSetBuilder, Node productListNode) {
        // getElementsByTagName matches all descendants in document order, not only direct
        // children.
        NodeList children = ((Element)productListNode).getElementsByTagName("product");
        for (int i = 0; i < children.getLength(); i++) {
            Element productNode = (Element)children.item(i);
            // Each product is created against the builder's current doc set, so it refers to the
            // set it is being added to.
            DocProduct product = parseProduct(documentationSetBuilder.toDocumentationSet(), productNode);
            addProductToBuilder(documentationSetBuilder, product);
        }
    }

    private void addProductToBuilder(DocumentationSetBuilder documentationSetBuilder, DocProduct product) {
        // A failing addition is logged to stderr and skipped, and the remaining products are still
        // parsed and added.
        try {
            documentationSetBuilder.addDocSetItem(product);
        } catch (Throwable t) {
            System.err.println("Caught throwable while adding product to doc set builder: " + t.getMessage());
        }
    }

    private DocProduct parseProduct(T docSet, Element productNode) {
        // A missing element gives null, which is passed to createNewProduct unchanged.
        String shortName = getChildValue(productNode, "short-name");
        String displayName = getChildValue(productNode, "display-name");
        String helpLoc = getChildValue(productNode, "help-location");
        String altShortName = getChildValue(productNode, "alt-short-name");
        if (altShortName == null) {
            return createNewProduct(docSet, shortName, displayName, helpLoc);
        } else {
            return createNewProduct(docSet, shortName, displayName, helpLoc, altShortName);
        }
    }

    /**
     * Returns the text of the first matching descendant, which may be nested deeper than a direct
     * child, or null if there is none.
     */
    protected static String getChildValue(Element parent, String tagName) {
        NodeList tags = parent.getElementsByTagName(tagName);
        if (tags.getLength() > 0) {
            return tags.item(0).getTextContent();
        }
        return null;
    }

    private static ContentFormat getFormatFromString(String formatString) {
        // The match ignores case, so "DocCenter" also selects DOC_CENTER_DOC. Any other text falls
        // back to CLASSIC_DOC.
        if (formatString.equalsIgnoreCase("doccenter")) {
            return ContentFormat.DOC_CENTER_DOC;
        }
        return ContentFormat.CLASSIC_DOC;
    }

    protected Document getDocsetDocument() throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs from the config file
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references stay as reference nodes rather than being replaced by their expansion.
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        // The subclass hook decides which file is read, and each call parses it again with a fresh
        // factory.
        return db.parse(getDocSetConfigFile());
    }
}
