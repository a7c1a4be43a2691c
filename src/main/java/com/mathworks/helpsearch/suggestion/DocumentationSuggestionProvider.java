package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.InformationType;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchSuggestions;

import java.io.IOException;

/**
 * This is an implementation-neutral interface for searching for documentation suggestions
 */
public interface DocumentationSuggestionProvider
{
    /**
     * Finds the default suggestions for the words specified in the searchWords array, and the given {@code type}
     * @param type which {@link InformationType} should the queries return
     * @param searchWords the key words to search for
     * @param startAt the invisible index in the total list of results that we start displaying
     * @param numToDisplay the number of results, starting at {@code startAt} to display
     * @return the found results
     * @throws SearchException if search goes wrong
     */
    SearchResults<PageSuggestion> findSuggestions(final InformationType type,
                                                  final String[] searchWords,
                                                  final int startAt,
                                                  final int numToDisplay) throws SearchException;

    /**
     * Finds the default suggestions for the words specified in the searchWords array, and the given {@code type}
     *
     * @param type        which {@link InformationType} should the queries return
     * @param searchWords the key words to search for
     * @param startAt     the invisible index in the total list of results that we start displaying
     * @return the found results
     * @throws SearchException if search goes wrong
     */
    SearchResults<PageSuggestion> findSuggestions(final InformationType type,
                                                  final String[] searchWords,
                                                  final int startAt) throws SearchException;

    /**
     * Finds the suggestions for the words beginning with the given prefix;
     * @param prefix the prefix used to search for suggestions
     * @param numToDisplay the maximum number of suggestions to return
     * @return a collection of search suggestions
     * @throws SearchException if search goes wrong
     */
    SearchSuggestions findWordSuggestions(String prefix,
                                          int numToDisplay) throws SearchException;

    /**
     * Cleans up resources for the doc center search
     * @throws IOException if cleanup goes wrong
     */
    void cleanup() throws IOException;
}
