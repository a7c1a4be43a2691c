/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: an index that cannot be opened or read.
 */
package com.mathworks.search;

public class SearchIndexException extends SearchException {
    public SearchIndexException(Throwable cause) {
        super(cause);
    }
}
