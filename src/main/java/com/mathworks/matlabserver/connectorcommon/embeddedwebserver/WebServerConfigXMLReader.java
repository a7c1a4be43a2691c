package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import java.io.File;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class reads an XML file with web server configuration information.
 */
public final class WebServerConfigXMLReader {
    /**
     * Logs under WebServerConfig's logger name, so this reader's messages follow that logger's
     * level and handlers.
     */
    private static final Logger logger = Logger.getLogger(WebServerConfig.class.getName());

    /**
     * loadFromXML loads Connector configuration settings from an XML file
     *
     * @param path path to XML config file
     */
    public static void loadFromXML(String path) {
        Document document;
        File xmlFile = new File(path);
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            document = db.parse(xmlFile);
        } catch (Exception e) {
            // On any parse failure the error is logged and no setting is changed.
            logger.severe(e.toString());
            return;
        }

        // Only the port is read. A missing or non-numeric port element is logged, as a parse
        // failure is, and the port is not changed.
        try {
            WebServerConfig.setPort(getElementInt(document, "port"));
        } catch (NumberFormatException e) {
            logger.severe(e.toString());
        }
    }

    /**
     * Returns the trimmed text of the first child of the first matching element. A missing element
     * makes item(0) null; the exception that follows is caught and logged, and null is returned.
     * An element with no child also gives null.
     */
    private static String getElementText(Document document, String elementName) {
        String result = null;
        try {
            Node node = document.getElementsByTagName(elementName).item(0).getFirstChild();
            if (node != null) {
                String value = node.getTextContent();
                if (value != null) {
                    result = value.trim();
                }
            }
        } catch (Exception e) {
            logger.severe("Error when trying to read XML element: " + elementName);
            logger.severe(e.toString());
        }

        return result;
    }

    private static int getElementInt(Document document, String elementName) {
        // Parses in base 10 the text already trimmed above, e.g. " 8080 " gives 8080.
        return Integer.parseInt(getElementText(document, elementName), 10);
    }
}
