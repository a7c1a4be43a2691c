package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.facets.FacetableDocSetItem;

/**
 * Interface for objects that can resolve index strings into {@link DocSetItem DocSetItems}.
 */
public interface DocSetItemResolver {
    /**
     * Get a doc set item from the specified doc set based on the index string.
     *
     * @param indexString the string used to uniquely identify a doc set item
     * @return the doc set item identified by the index string, or {@code null} if none was found
     */
    DocSetItem getDocSetItemByIndexString(String indexString);

    /**
     * Get a doc product from the specified doc set based on the index string.
     *
     * @param indexString the string used to uniquely identify a doc set product
     * @return the doc product identified by the index string, or {@code null} if none was found
     */
    DocProduct getDocProductByIndexString(String indexString);

    /**
     * Get a facetable item from the specified doc set based on the index string.
     *
     * @param indexString the string used to uniquely identify a facetable item
     * @return the facetable item identified by the index string, or {@code null} if none was found
     */
    FacetableDocSetItem getFacetItemByIndexString(String indexString);
}
