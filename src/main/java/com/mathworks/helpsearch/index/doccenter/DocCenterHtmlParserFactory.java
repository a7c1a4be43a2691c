/*
 * Supplies HtmlParser with the DocCenter set of fragment handlers for one page. Each call builds
 * new handler instances, so per-page state such as collected links, body text or breadcrumbs never
 * carries over between documents. Only the doc set item is shared across pages, and the page's
 * relative path goes solely to the breadcrumb handler, which resolves hrefs against it.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.HtmlParser;
import com.mathworks.helpsearch.index.HtmlParserFactory;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.shared.DescriptionFragmentHandler;
import com.mathworks.helpsearch.index.shared.RefEntityFragmentHandler;
import com.mathworks.helpsearch.product.DocSetItem;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class DocCenterHtmlParserFactory implements HtmlParserFactory {
    private final DocSetItem fDocSetItem;

    public DocCenterHtmlParserFactory(final DocSetItem docSetItem) {
        fDocSetItem = docSetItem;
    }

    /** {@inheritDoc} */
    public HtmlParser createParserForDocument(final Document doc,
                                              final String relPath) {
        final List<XmlFragmentHandler> handlers = createHandlers(relPath);
        return new HtmlParser(doc, handlers);
    }

    private List<XmlFragmentHandler> createHandlers(final String relPath) {
        // HtmlParser receives the handlers in the order they are added below.
        final List<XmlFragmentHandler> handlers = new ArrayList<XmlFragmentHandler>();

        handlers.add(new RefEntityFragmentHandler());
        handlers.add(new TitleFragmentHandler());
        handlers.add(new DescriptionFragmentHandler());
        handlers.add(new BreadCrumbFragmentHandler(fDocSetItem, relPath));
        handlers.add(new BodyFragmentHandler());
        handlers.add(new LinkFragmentHandler());
        handlers.add(new SyntaxFragmentHandler());
        handlers.add(new TitleTagFragmentHandler());
        handlers.add(new H1FragmentHandler());
        handlers.add(new H2FragmentHandler());

        return handlers;
    }
}
