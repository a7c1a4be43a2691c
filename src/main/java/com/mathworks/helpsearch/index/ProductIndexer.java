/*
 * Opens the indexer and feeds it every document from each iterator, in the order the iterators
 * were given. The index is closed in a finally block even if a document fails. Each iterator is
 * bracketed by beforeIndex and afterIndex, and afterIndex also runs in finally. So an exception
 * stops the remaining iterators but still completes the current iterator's afterIndex before the
 * index closes.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.search.IndexDocument;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Adds the documents of each of the supplied iterators to an index.
 */
public class ProductIndexer {

    private final Indexer fIndexer;
    private final List<IndexDocumentIterator> fIndexDocumentIterables;

    public ProductIndexer(Indexer indexer, IndexDocumentIterator... documentIterators) {
        fIndexer = indexer;
        fIndexDocumentIterables = Arrays.asList(documentIterators);
    }

    public void index() throws IOException {
        fIndexer.openIndex();
        try {
            populateIndex();
        } finally {
            fIndexer.closeIndex();
        }
    }

    private void populateIndex() throws IOException {
        for (IndexDocumentIterator iterable : fIndexDocumentIterables) {
            handleIndexDocumentIterable(iterable);
        }
    }

    private void handleIndexDocumentIterable(IndexDocumentIterator iterator) throws IOException {
        // Must come before hasNext, because iterators such as IndexDocumentIteratorBase fill their
        // first batch here.
        iterator.beforeIndex();
        try {
            while (iterator.hasNext()) {
                IndexDocument<? extends SearchField> document = (IndexDocument) iterator.next();
                fIndexer.addDocument(document);
            }
        } finally {
            iterator.afterIndex();
        }
    }

}
