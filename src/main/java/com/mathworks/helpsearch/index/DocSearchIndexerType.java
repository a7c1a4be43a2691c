/*
 * Supplies, for a doc set item, the indexer and the index document builder used to index it, both
 * based on the shared configuration and search language.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchLanguage;

import java.io.File;
import java.io.IOException;

public class DocSearchIndexerType implements IndexerType
{
    private final IndexerConfig fConfig;
    private final SearchLanguage fLanguage;

    public DocSearchIndexerType(IndexerConfig config, SearchLanguage language)
    {
        fConfig = config;
        fLanguage = language;
    }

    public Indexer createIndexer(DocSetItem docSetItem, boolean create) throws IOException
    {
        // The doc center indexer is created from the configuration, language and create flag
        // alone.
        return IndexUtils.createDocCenterIndexer(fLanguage, fConfig, create);
    }

    public IndexDocumentBuilder<? extends SearchField> createIndexDocumentBuilder(DocSetItem docSetItem)
    {
        File resDir = IndexUtils.getProductResourceDirectory(fConfig, docSetItem, false);
        // Popularities are read only when the product has a resource directory; otherwise null is
        // passed to the builder.
        PagePopularities popularities = (resDir == null ? null : new PagePopularities(resDir));
        return new MultiIndexDocumentBuilder(popularities, new DocumentationBooster());
    }
}
