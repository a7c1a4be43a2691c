/*
 * Chooses one parse chain at construction: plain jsoup parsing for installed pages, or the
 * Freemarker adapter wrapped around it for web pages. Every call then delegates to that chain.
 */
package com.mathworks.help.helpui.search.index;

import com.mathworks.helpsearch.index.FreemarkerToDomAdapter;
import com.mathworks.helpsearch.index.HtmlToDomAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;

/**
 * Parses the HTML of a documentation page, well formed or not, into a DOM with lower-case tag
 * names and its attributes, microdata ones included. Web doc pages are templates: their
 * Freemarker markup is taken out first.
 */
public class DocCenterDomAdapter implements HtmlToDomAdapter
{
    private final HtmlToDomAdapter fAdapter;

    public DocCenterDomAdapter(boolean webDoc)
    {
        HtmlToDomAdapter htmlAdapter = new HtmlAdapter();
        // In the web case the HTML adapter is the inner parser the Freemarker adapter hands its
        // output to.
        fAdapter = webDoc ? new FreemarkerToDomAdapter(htmlAdapter) : htmlAdapter;
    }

    @Override
    public Document parseDocument(InputStream is)
    {
        return fAdapter.parseDocument(is);
    }

    private static class HtmlAdapter implements HtmlToDomAdapter
    {
        /**
         * Null when the page cannot be read.
         */
        @Override
        public Document parseDocument(InputStream is)
        {
            try {
                // Read as UTF-8 whatever the page declares; the empty base URI leaves relative
                // links as written.
                return W3CDom.convert(Jsoup.parse(is, "UTF-8", ""));
            } catch (IOException e) {
                // Callers must check for null.
                return null;
            }
        }
    }
}
