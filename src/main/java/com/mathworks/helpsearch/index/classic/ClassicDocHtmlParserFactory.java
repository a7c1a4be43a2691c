/*
 * Builds the parser for classic documentation pages. Each call pairs the DOM document with a newly
 * created list of six fragment handlers that collect the title, description, body, information
 * type, reference entity and page summary.
 */
package com.mathworks.helpsearch.index.classic;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.index.HtmlParser;
import com.mathworks.helpsearch.index.HtmlParserFactory;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.shared.DescriptionFragmentHandler;
import com.mathworks.helpsearch.index.shared.InfoTypeFragmentHandler;
import com.mathworks.helpsearch.index.shared.RefEntityFragmentHandler;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Factory for Document parser specific to classic nondocument.
 *
 */
public class ClassicDocHtmlParserFactory implements HtmlParserFactory {

    @Override
    public HtmlParser createParserForDocument(Document domDoc, String relPath) {
        return new ClassicHtmlParser(domDoc, createHandlers());
    }

    /**
     * A fresh list of handler instances is needed for each document, because handlers keep state:
     * the title handler latches on its first match and the body handler accumulates text.
     */
    private static List<XmlFragmentHandler> createHandlers() {
        List<XmlFragmentHandler> handlers = new ArrayList<>();
        handlers.add(new TitleFragmentHandler());
        handlers.add(new DescriptionFragmentHandler());
        handlers.add(new BodyFragmentHandler());
        handlers.add(new InfoTypeFragmentHandler(ContentFormat.CLASSIC_DOC));
        handlers.add(new RefEntityFragmentHandler());
        handlers.add(new PageSummaryFragmentHandler());
        return handlers;
    }

}
