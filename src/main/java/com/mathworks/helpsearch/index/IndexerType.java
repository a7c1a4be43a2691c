/*
 * Creates an indexer for a doc set, optionally on a new index, plus the builder producing its
 * index documents.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;

import java.io.IOException;

public interface IndexerType<T extends SearchField> {

    Indexer createIndexer(DocSetItem docSetItem, boolean newIndex) throws IOException;

    IndexDocumentBuilder<T> createIndexDocumentBuilder(DocSetItem docSetItem);

}
