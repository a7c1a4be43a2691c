/*
 * Holds the outcome of one facet for a search: the facet type, the facet values collected with
 * their results and the value the user selected, if any. FacetSearchHelper fills the list when its
 * collector completes, and sorting by facet type follows DocFacet's declaration order.
 */
package com.mathworks.helpsearch.facets;

import com.mathworks.search.facet.FacetResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents facet filtering results against a search.
 *
 * @param <T> the type of facet the results are for
 */
public class DocFacetResults<T extends Facetable> implements Comparable<DocFacetResults> {
    private final DocFacet fFacetType;
    private final List<FacetResult<T>> fResults = new ArrayList<FacetResult<T>>();
    /**
     * Typed as Facetable rather than T, so any facet value can be stored here.
     */
    private Facetable fSelectedFacet;

    public DocFacetResults(DocFacet facetType) {
        fFacetType = facetType;
    }

    public void setSelectedFacet(Facetable selected) {
        fSelectedFacet = selected;
    }

    public DocFacet getFacetType() {
        return fFacetType;
    }

    public Facetable getSelectedFacet() {
        return fSelectedFacet;
    }

    public void setResults(List<FacetResult<T>> results) {
        // Appends rather than replaces, so a second call adds to the earlier results.
        fResults.addAll(results);
    }

    public List<FacetResult<T>> getResults() {
        return Collections.unmodifiableList(fResults);
    }

    @Override
    public int compareTo(DocFacetResults docFacetResults) {
        // Compares enum positions, so TYPE sorts before PRODUCT and PRODUCT before CATEGORY.
        return this.getFacetType().compareTo(docFacetResults.getFacetType());
    }
}
