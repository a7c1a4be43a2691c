/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: the languages an index can be in.
 */
package com.mathworks.search;

public enum SearchLanguage {
    ENGLISH,
    JAPANESE,
    SIMPLIFIED_CHINESE,
    KOREAN
}
