/*
 * Unmarshals an XML response body into objects of the JAXB context path given at construction. The
 * context is built once in the constructor; if that fails, the error is only printed, context
 * stays null, and each later call fails in getUnmarshaller with a JAXBException that
 * handleResponse wraps in a MathWorksClientException. Every response is parsed through a new SAX
 * reader with external entities and external DTD loading turned off.
 */
package com.mathworks.webservices.mjs.core.xml;

import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.http.HttpResponse;
import com.mathworks.webservices.mjs.core.http.GDSResponseHandler;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GDSJaxbResponseHandler implements GDSResponseHandler {
    private JAXBContext context;
    
    public GDSJaxbResponseHandler(String contextPath) {
        try {
            this.context = JAXBContext.newInstance(contextPath);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public Object handleResponse(HttpResponse response) {
        try {
            // Parse with external entities disabled
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness lets element names resolve against the namespaces the JAXB
            // classes expect.
            parserFactory.setNamespaceAware(true);
            // These three features stop the parser from fetching outside general entities,
            // parameter entities or an external DTD named in the response.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(),
                    new InputSource(response.getResponseBody()));
            return getUnmarshaller().unmarshal(source);
        } catch (JAXBException | ParserConfigurationException | SAXException e) {
            throw new MathWorksClientException("The client was not able to process the returned response", e);
        }
    }
    
    /**
     * A new Unmarshaller is made on each call because Unmarshaller instances are not thread-safe,
     * while the shared JAXBContext is.
     */
    protected Unmarshaller getUnmarshaller() throws JAXBException {
        if (context == null) {
            throw new JAXBException("The JAXB context could not be created");
        }
        return context.createUnmarshaller();
    }
}
