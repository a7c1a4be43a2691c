/*
 * Receives indexing callbacks at run start and finish, and per document on start, parse,
 * index-document creation and end.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.search.SearchField;

public interface IndexerObserver<T extends SearchField> {

    void indexingStarted();

    void startDocument(DocumentTracker<T> tracker);

    void parsedDocument(DocumentTracker<T> tracker);

    void createdIndexDocument(DocumentTracker<T> tracker);

    void endDocument(DocumentTracker<T> tracker);

    void indexingFinished();

}
