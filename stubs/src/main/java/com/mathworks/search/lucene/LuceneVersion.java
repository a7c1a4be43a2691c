/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: the Lucene version the analyzers match.
 */
package com.mathworks.search.lucene;

import org.apache.lucene.util.Version;

public final class LuceneVersion {
    public static final Version CURRENT_VERSION = Version.LUCENE_4_10_4;

    private LuceneVersion() {
    }
}
