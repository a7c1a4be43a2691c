/*
 * Stand-in for the host's simple DOM: parses an XML document to its root element.
 */
package com.mathworks.mwswing;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class SimpleDOMUtils {
    private SimpleDOMUtils() {
    }

    public static SimpleElement read(URL url) throws IOException {
        if (url == null) {
            throw new IOException("No such XML resource");
        }
        try (InputStream in = url.openStream()) {
            return read(in);
        }
    }

    public static SimpleElement read(InputStream in) throws IOException {
        try {
            return new SimpleElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
