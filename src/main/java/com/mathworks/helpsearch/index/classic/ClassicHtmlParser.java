package com.mathworks.helpsearch.index.classic;

import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.HtmlParser;
import com.mathworks.helpsearch.index.XmlFragmentHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Processor for nondoc html.
 *
 * <p>Sets empty breadcrumbs on the parsed document.
 *
 */
public class ClassicHtmlParser extends HtmlParser {

    /**
     * Construct a parser for nondoc HTML.
     * @param doc The root document for the XML.
     * @param handlers The list of XML fragment handlers that will accumulate information.
     */
    public ClassicHtmlParser(Document doc, List<XmlFragmentHandler> handlers) {
        super(doc, handlers);
    }

    /**
     * Clears the bread crumbs after parsing.
     * {@inheritDoc}
     */
    @Override
    public void parseDocument(DocumentationDocument doc, String relPath) throws IOException, SAXException,
               ParserConfigurationException {
        // Parse first so the empty breadcrumbs set below replace anything a handler set during
        // parsing.
        super.parseDocument(doc, relPath);

        // No bread crumbs for classic documents
        List<ResultCategory> breadCrumbs = Collections.emptyList();

        // Classic documents therefore always end with empty breadcrumbs, whatever the handlers
        // produced.
        doc.setBreadCrumbs(breadCrumbs);
    }
}
