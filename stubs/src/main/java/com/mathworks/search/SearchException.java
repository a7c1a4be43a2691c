/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: a search that failed.
 */
package com.mathworks.search;

public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }

    public SearchException(Throwable cause) {
        super(cause);
    }
}
