/*
 * Builds the search index for one documentation set item under a doc root. index() creates a
 * ProductConfig that fixes the index directory and locale-specific file lookup, and passes it to
 * the Indexer that the subclass returns from getIndexer. Documents come from three iterators
 * (documentation pages, map files and topic map files), and ProductIndexer feeds all three into
 * that one indexer. Subclasses can attach observers to the page iterator through
 * afterIteratorCreated. An ExampleIndexerObserver backed by an XmlExampleMetadataWriter also
 * watches that iterator.
 */
package com.mathworks.help.helpui.search.index;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.csh.MapFileIndexDocumentIterator;
import com.mathworks.helpsearch.csh.TopicMapFileIndexDocumentIterator;
import com.mathworks.helpsearch.index.DocSearchIndexDocumentIterator;
import com.mathworks.helpsearch.index.DocumentationBooster;
import com.mathworks.helpsearch.index.IndexDocumentIterator;
import com.mathworks.helpsearch.index.IndexerConfig;
import com.mathworks.helpsearch.index.LocaleFileLocator;
import com.mathworks.helpsearch.index.LocalizedFileLocator;
import com.mathworks.helpsearch.index.MultiIndexDocumentBuilder;
import com.mathworks.helpsearch.index.ProductIndexer;
import com.mathworks.helpsearch.index.example.ExampleIndexerObserver;
import com.mathworks.helpsearch.index.example.XmlExampleMetadataWriter;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

abstract class AbstractIndexer
{
    private final File fDocRoot;
    private final DocSetItem fDocSetItem;
    /**
     * This flag is used only to build the DocCenterDomAdapter that the page iterator uses.
     */
    private final boolean fWebDoc;

    protected AbstractIndexer(File docRoot, DocSetItem docSetItem, boolean webDoc)
    {
        fDocRoot = docRoot;
        fDocSetItem = docSetItem;
        fWebDoc = webDoc;
    }

    public void index() throws IOException
    {
        // The language of the item's doc set is read here and again for the example writer and
        // both map-file iterators, so all of them work in the same language.
        ProductConfig config = new ProductConfig(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage());
        Indexer indexer = getIndexer(config);
        MultiIndexDocumentBuilder documentBuilder = new MultiIndexDocumentBuilder(null, new DocumentationBooster());
        DocCenterDomAdapter ida = new DocCenterDomAdapter(fWebDoc);
        DocSearchIndexDocumentIterator iterator = new DocSearchIndexDocumentIterator(config, fDocSetItem, ida, documentBuilder);

        // The subclass hook runs before the example observer is added, so its observers are
        // registered first.
        afterIteratorCreated(iterator);

        ExampleIndexerObserver exampleObserver = new ExampleIndexerObserver(new XmlExampleMetadataWriter(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage()));
        iterator.addObserver(exampleObserver);
        MapFileIndexDocumentIterator mapFileIterator = new MapFileIndexDocumentIterator(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage());
        TopicMapFileIndexDocumentIterator topicMapFileIterator = new TopicMapFileIndexDocumentIterator(fDocRoot, fDocSetItem, fDocSetItem.getDocSet().getLanguage());
        new ProductIndexer(indexer, new IndexDocumentIterator[]{iterator, mapFileIterator, topicMapFileIterator}).index();
    }

    protected abstract Indexer getIndexer(IndexerConfig config) throws IOException;

    protected abstract void afterIteratorCreated(DocSearchIndexDocumentIterator<SearchField> iterator);

    protected File getDocRoot()
    {
        return fDocRoot;
    }

    protected DocSetItem getProduct()
    {
        return fDocSetItem;
    }

    /**
     * Tells the indexing library where the docs live, where the index goes, and how to find
     * localized files for the doc set's language.
     */
    private static class ProductConfig implements IndexerConfig
    {

        private final File fDocRoot;
        private final File fHelpLocation;
        private final DocLanguage fLanguage;

        private ProductConfig(File docRoot, DocSetItem docSetItem, DocLanguage language)
        {
            fDocRoot = docRoot;
            // Resolves the help location to a path under docRoot with no extra segments.
            fHelpLocation = docSetItem.getHelpLocation().buildHelpPath(docRoot, new FileHelpPathBuilder(), new String[0]);
            fLanguage = language;
        }

        @Override
        public File getIndexDirectory()
        {
            return new File(fHelpLocation, getIndexDirectoryName());
        }

        /**
         * A null language or ENGLISH gives "helpsearch". Any other language adds its locale's
         * language and country, so ja_JP gives "helpsearch_ja_JP". A locale with no country gives
         * "helpsearch_ja_".
         */
        private String getIndexDirectoryName()
        {
            final String defaultDirName = "helpsearch";
            String locDirName = defaultDirName;
            if (fLanguage != null && fLanguage != DocLanguage.ENGLISH) {
                Locale locale = fLanguage.getLocale();
                locDirName += "_" + locale.getLanguage() + "_" + locale.getCountry();
            }
            return locDirName;
        }

        @Override
        public File getDocRoot()
        {
            return fDocRoot;
        }

        @Override
        public LocalizedFileLocator getFileLocator()
        {
            // English and null languages get no locator, which leaves file lookup to the library's
            // default. Other languages get a LocaleFileLocator for their locale.
            if (fLanguage != null && fLanguage != DocLanguage.ENGLISH) {
                return new LocaleFileLocator(fLanguage.getLocale());
            }
            return null;
        }
    }
}
