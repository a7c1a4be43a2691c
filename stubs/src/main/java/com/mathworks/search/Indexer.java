/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: writes documents into an index between opening and closing it.
 */
package com.mathworks.search;

import java.io.IOException;

public interface Indexer {
    void openIndex() throws IOException;

    void addDocument(IndexDocument<? extends SearchField> document) throws IOException;

    void closeIndex() throws IOException;
}
