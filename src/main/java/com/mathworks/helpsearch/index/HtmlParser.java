/*
 * Fills a DocumentationDocument from one DOM. parseDocument first walks the whole DOM with a
 * DocumentationDomParser that feeds the handlers, then asks each handler, in list order, to write
 * what it gathered into the document. The handler list is copied at construction, so later changes
 * to the caller's list have no effect here.
 */
package com.mathworks.helpsearch.index;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses the entire DOM of one HTML file to populate a DocumentationDocument.
 * Internally, it uses {@link XmlFragmentHandler}s to traverse the DOM.
 */
public class HtmlParser implements DocumentationParser
{
	private final Document fDomDocument;
	private final List<XmlFragmentHandler> fHandlers;
	
	public HtmlParser(final Document domDocument, final List<XmlFragmentHandler> handlers)
	{
		fDomDocument = domDocument;
		fHandlers = new ArrayList<XmlFragmentHandler>(handlers);
	}
	
	@Override
	public void parseDocument(DocumentationDocument doc, String relPath) throws IOException, SAXException, ParserConfigurationException
	{
		// The walk must come first, because handlers only hold data after the DOM has been
		// traversed.
		doParse();
		populateDocument(doc);
	}
	
	private void doParse()
	{
		DocumentationDomParser parser = new DocumentationDomParser(fHandlers);
		parser.parse(fDomDocument);
	}
	
	private DocumentationDocument populateDocument(final DocumentationDocument doc)
	{
		for (final XmlFragmentHandler handler : fHandlers)
		{
			handler.populateDocument(doc);
		}
		
		return doc;
	}
}
