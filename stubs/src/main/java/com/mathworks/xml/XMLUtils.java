/*
 * Stand-in for the host's XML utilities (com.mathworks.xml): writes a DOM document as indented XML
 * and makes a new document with its root element.
 */
package com.mathworks.xml;

import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class XMLUtils {
    private XMLUtils() {
    }

    public static void serializeXML(Document document, Writer writer, String encoding) throws TransformerException {
        final Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(writer));
    }

    /** A new document whose root element has the qualified name in the namespace. */
    public static Document createDocument(String namespaceURI, String qualifiedName) throws ParserConfigurationException {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().getDOMImplementation().createDocument(namespaceURI, qualifiedName, null);
    }
}
