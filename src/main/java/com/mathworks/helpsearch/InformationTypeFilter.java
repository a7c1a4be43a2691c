/*
 * Maps each search result to its information-type facet by reading the result's type field and
 * resolving it through the content format. Each distinct type string is looked up in the format
 * once and the answer is cached per filter instance, so a filter should be reused across the
 * results of one search.
 */
package com.mathworks.helpsearch;

import com.mathworks.search.SearchResult;
import com.mathworks.search.facet.FacetFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InformationTypeFilter implements FacetFilter<InformationType> {

    private final ContentFormat fFormat;
    private final Map<String, InformationType> fKnownFacets = new HashMap<String, InformationType>();

    public InformationTypeFilter(ContentFormat format) {
        fFormat = format;
    }
    
    @Override
    public Collection<InformationType> determineFacet(SearchResult result) {
        String typeStr = result.getFieldValue(DocumentationSearchField.RESULT_TYPE.getFieldName());
        
        InformationType facet;
        // containsKey rather than a null check from get, so strings that resolved to no type are
        // cached too and not looked up again.
        if (fKnownFacets.containsKey(typeStr)) {
            facet = fKnownFacets.get(typeStr);
        }
        else {
            facet = fFormat.getInfoTypeByIndexString(typeStr);
            fKnownFacets.put(typeStr, facet);
        }
        
        // An unknown type yields an empty collection, so the result counts under no type facet.
        if (facet == null) {
            return Collections.emptyList();
        } else {
            List<InformationType> types = new LinkedList<InformationType>();
            types.add(facet);
            return types;
        }
    }
}
