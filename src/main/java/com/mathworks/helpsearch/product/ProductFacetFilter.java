/*
 * Places each search result in at most one product facet by resolving the result's stored product
 * field value through a DocCenterItemResolver built from the documentation set.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.facets.FacetableDocSetItem;
import com.mathworks.search.SearchResult;
import com.mathworks.search.facet.FacetFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProductFacetFilter implements FacetFilter<FacetableDocSetItem> {

    private final DocSetItemResolver fProductResolver;
    
    public ProductFacetFilter(DocumentationSet docSet) {
        fProductResolver = new DocCenterItemResolver(docSet);
    }

    @Override
    public Collection<FacetableDocSetItem> determineFacet(SearchResult result) {
        String prodString = result.getFieldValue(DocumentationSearchField.PRODUCT.getFieldName());
        FacetableDocSetItem facetableItem = fProductResolver.getFacetItemByIndexString(prodString);
        // A value that does not resolve yields an empty collection, so the result counts toward no
        // facet; otherwise it yields a one-element list.
        if (facetableItem != null) {
            List<FacetableDocSetItem> prods = new LinkedList<>();
            prods.add(facetableItem);
            return prods;
        } else {
            return Collections.emptyList();
        }
    }
}
