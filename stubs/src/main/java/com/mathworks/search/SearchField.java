/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: a field of an index: whether it is indexed, stored, analyzed (split
 * into words) or stemmed, and its weight in a search.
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
