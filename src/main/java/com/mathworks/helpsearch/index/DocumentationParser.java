package com.mathworks.helpsearch.index;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An interface for ExtractionParsers that extract text from the document.
 */
public interface DocumentationParser
{
  /**
   * Parse the document, populate the passed DocumentationDocument.
   * 
   * @param doc The DocumentationDocument to populate
   * @param baseUrl The path of the document
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
   */
	void parseDocument(final DocumentationDocument doc, final String baseUrl) throws IOException, SAXException, ParserConfigurationException;
}
