/*
 * Builds an index document iterator for one doc set item, choosing a traversal order and an HTML
 * parser from the doc set's content format. Classic documentation is walked by listing the HTML
 * files under the item's help directory. Every other format is crawled by following links from a
 * landing page. The chosen queue is passed to the base class along with a handler built from the
 * DOM builder, parser and index document builder. The config's file locator is shared by the DOM
 * builder, the handler and the crawler.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.index.classic.ClassicDocHtmlParserFactory;
import com.mathworks.helpsearch.index.doccenter.DocCenterHtmlParserFactory;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.SearchField;

import java.io.File;

public class DocSearchIndexDocumentIterator<T extends SearchField> extends IndexDocumentIteratorBase<T>
{
    public DocSearchIndexDocumentIterator(IndexerConfig config, DocSetItem docSetItem,
                                          HtmlToDomAdapter domAdapter,
                                          IndexDocumentBuilder<? extends T> indexDocBuilder)
    {
        // Delegates to the package-private constructor, which lets callers supply their own queue,
        // DOM builder and parser in place of the config-derived ones.
        this(config.getDocRoot(), docSetItem, getQueue(docSetItem, config),
             createDomDocBuilder(config.getFileLocator(), domAdapter), createDocumentParser(docSetItem),
             indexDocBuilder, config.getFileLocator());
    }

    DocSearchIndexDocumentIterator(File docRoot, DocSetItem docSetItem,
                                          DocumentQueue documentQueue,
                                          DomDocumentBuilder domDocBuilder, DocumentParser docParser,
                                          IndexDocumentBuilder<? extends T> indexDocBuilder,
                                          LocalizedFileLocator locator)
    {
        super(documentQueue, new SingleDocumentHandler<T>(docRoot, docSetItem, locator, domDocBuilder,
                                                          docParser, indexDocBuilder));
    }

    private static DocumentQueue getQueue(DocSetItem docSetItem, IndexerConfig config)
    {
        return new TraversalStrategyQueue(getTraversalStrategy(docSetItem, config));
    }

    private static DocTraversalStrategy getTraversalStrategy(DocSetItem docSetItem, IndexerConfig config)
    {
        switch (docSetItem.getDocSet().getFormat()) {
        case CLASSIC_DOC:
            File docRoot = config.getDocRoot();
            // The help directory is resolved against the doc root, so listed paths are relative to
            // this item's help location.
            File helpDir = docSetItem.getHelpLocation().buildHelpPath(docRoot, new FileHelpPathBuilder());
            return new DirectoryListingTraversalStrategy(helpDir);
        default:
            return new DocCrawler(config.getFileLocator());
        }
    }

    private static DomDocumentBuilder createDomDocBuilder(LocalizedFileLocator locator, HtmlToDomAdapter domAdapter)
    {
        return new DefaultDomDocumentBuilder(locator, domAdapter);
    }

    private static DocumentParser createDocumentParser(DocSetItem docSetItem)
    {
        HtmlParserFactory parserFactory = getParserFactory(docSetItem);
        return new DocumentParser(docSetItem.getDocSet().getFormat(), parserFactory);
    }

    private static HtmlParserFactory getParserFactory(DocSetItem docSetItem)
    {
        ContentFormat format = docSetItem.getDocSet().getFormat();
        // Uses the same format split as the traversal choice, pairing the classic parser with
        // directory listing and the doc center parser with link crawling.
        switch (format) {
        case CLASSIC_DOC:
            return new ClassicDocHtmlParserFactory();
        default:
            return new DocCenterHtmlParserFactory(docSetItem);
        }
    }
}
