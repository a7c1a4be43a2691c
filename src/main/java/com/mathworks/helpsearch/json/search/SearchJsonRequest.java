/*
 * Holds everything the search JSON builders read: the query, the result page, the per-facet
 * results, the string source and per-facet caps on refinable values.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.DocumentationSearchResult;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.DocFacetResults;
import com.mathworks.search.SearchResults;

import java.util.EnumMap;
import java.util.Map;

public class SearchJsonRequest {
    private final DocumentationQuery fQuery;
    private final SearchResults<DocumentationSearchResult> fResults;
    private final Iterable<DocFacetResults> fFacetResults;
    private final SearchJsonStrings fStrings;
    /**
     * An EnumMap keyed by DocFacet. The constructor copies the caller's limits into it, so later
     * changes to the caller's map do not reach it, while getFacetLimits hands out this same
     * instance.
     */
    private final Map<DocFacet, Integer> fFacetLimits = new EnumMap<DocFacet, Integer>(DocFacet.class);

    public SearchJsonRequest(DocumentationQuery query,
                             SearchResults<DocumentationSearchResult> results,
                             Iterable<DocFacetResults> facetResults,
                             SearchJsonStrings strings,
                             Map<DocFacet, Integer> facetLimits) {
        fQuery = query;
        fResults = results;
        fFacetResults = facetResults;
        fStrings = strings;
        fFacetLimits.putAll(facetLimits);
    }

    DocumentationQuery getQuery() {
        return fQuery;
    }

    SearchResults<DocumentationSearchResult> getResults() {
        return fResults;
    }

    /**
     * The iterable is kept as given and is iterated by both FacetDataJsonEntity and
     * FacetLabelJsonEntity.
     */
    Iterable<DocFacetResults> getFacetResults() {
        return fFacetResults;
    }

    SearchJsonStrings getStrings() {
        return fStrings;
    }

    Map<DocFacet,Integer> getFacetLimits() {
        return fFacetLimits;
    }
}
