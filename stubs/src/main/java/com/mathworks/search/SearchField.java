/*
 * Stand-in for the search engine layer under help search (absent here; its replacement hands on to
 * Lucene): a field of the index.
 */
package com.mathworks.search;

public interface SearchField<T extends SearchField<T>> {
    String getFieldName();

    boolean isIndexed();

    boolean isStored();

    boolean isAnalyzed();

    boolean isStemmed();

    SearchField getUnStemmedField();

    float getWeight();

    BooleanSearchOperator getBooleanOperator();

    T getSearchField();
}
