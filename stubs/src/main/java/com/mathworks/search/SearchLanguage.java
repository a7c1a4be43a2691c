/*
 * Stand-in for the search engine layer under help search (absent here; its replacement hands on to
 * Lucene): the languages an index can be analyzed in.
 */
package com.mathworks.search;

public enum SearchLanguage {
    ENGLISH,
    JAPANESE,
    SIMPLIFIED_CHINESE,
    KOREAN
}
