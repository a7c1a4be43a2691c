/*
 * Base for JSON entities describing one facet: buildBasicEntity writes its label, its id and the
 * query a click on it should run. That query comes from a subclass hook given the request's
 * current query. The helpers here build such queries from a fresh copy of the current facet map,
 * so the request's own map is left unchanged.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.facets.DocFacet;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;

import java.util.EnumMap;
import java.util.Map;

public abstract class SingleFacetJsonEntity extends JsonEntityBuilder {

    private final Facetable fFacetable;

    private final SearchJsonRequest fRequest;

    SingleFacetJsonEntity(final Facetable facetable, final SearchJsonRequest request) {
        fFacetable = facetable;
        fRequest = request;
    }

    @Override
    protected abstract JsonObject buildJsonEntity();

    protected JsonObject buildBasicEntity() {
        JsonObject jsonObject = new JsonObject();
        String facetLabel = fRequest.getStrings().getFacetLabel(fFacetable);
        jsonObject.addStringProperty("facetname", facetLabel);
        jsonObject.addStringProperty("facetid", fFacetable.getFacetId());

        DocumentationQuery facetActionQuery = getFacetActionQuery();
        SearchQueryJsonEntity queryEntity = new SearchQueryJsonEntity(facetActionQuery);
        jsonObject.addJsonProperty("faceturlquery", queryEntity);
        return jsonObject;
    }

    /**
     * Fixes the hook's argument to the request's query, so subclasses never pick a different base
     * query.
     */
    final DocumentationQuery getFacetActionQuery() {
        return getFacetActionQuery(fRequest.getQuery());
    }

    protected abstract DocumentationQuery getFacetActionQuery(final DocumentationQuery baseQuery);

    protected final Facetable getFacetable() {
        return fFacetable;
    }

    protected final DocumentationQuery getRemoveFacetQuery() {
        Map<DocFacet, String> facets = copyOriginalFacets();
        // Search text is kept and only the entry for this facet's type is dropped; a missing entry
        // leaves the map as it was.
        facets.remove(fFacetable.getFacetType());
        return new DocumentationQuery(fRequest.getQuery().getSearchText(), facets);
    }

    protected final DocumentationQuery getChangeFacetQuery(final Facetable toChange) {
        Map<DocFacet, String> facets = copyOriginalFacets();
        // The map is keyed by facet type, so this replaces any value already set for that type
        // rather than adding a second one.
        facets.put(toChange.getFacetType(), toChange.getFacetId());
        return new DocumentationQuery(fRequest.getQuery().getSearchText(), facets);
    }

    // EnumMap's copy constructor cannot take an empty map that isn't an EnumMap, so build an empty one directly.
    private Map<DocFacet, String> copyOriginalFacets() {
        Map<DocFacet, String> facetMap = fRequest.getQuery().getFacets();
        if (facetMap == null || facetMap.isEmpty()) {
            return new EnumMap<DocFacet, String>(DocFacet.class);
        }
        return new EnumMap<DocFacet, String>(facetMap);
    }
}
