/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: a search string that cannot be made into a search.
 */
package com.mathworks.search;

public class SearchStringParseException extends SearchException {

    public enum Type {
        EMPTY_SEARCH_STRING,
        MISMATCHED_QUOTES,
        NO_SEARCHABLE_WORDS,
        TOO_FEW_CHARS,
        TOO_FEW_NONWILDCARD_CHARS,
        STARTS_WITH_WILDCARD,
        WILDCARD_IN_EXACT_PHRASE
    }

    private final Type fType;

    public SearchStringParseException(Type type) {
        super(type.toString());
        fType = type;
    }

    public Type getType() {
        return fType;
    }
}
