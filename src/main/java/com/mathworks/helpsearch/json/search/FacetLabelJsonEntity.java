/*
 * Emits a JSON array describing the facet values currently selected in a search, one object per
 * selection with its facet prefix as field, its id as value and a display label. The public
 * constructors reduce the request or the facet results to that selection list, and the
 * package-private one accepts the list directly.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.facets.DocFacetResults;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonEntityBuilder;
import com.mathworks.helpsearch.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

public class FacetLabelJsonEntity extends JsonEntityBuilder {
    private final Collection<Facetable> fSelectedFacets;
    private final SearchJsonStrings fStrings;

    public FacetLabelJsonEntity(SearchJsonRequest request) {
        this(request.getFacetResults(), request.getStrings());
    }

    public FacetLabelJsonEntity(Iterable<DocFacetResults> facetResults, SearchJsonStrings strings) {
        this(getSelectedFacets(facetResults), strings);
    }

    FacetLabelJsonEntity(Collection<Facetable> selectedFacets, SearchJsonStrings strings) {
        fSelectedFacets = selectedFacets;
        fStrings = strings;
    }

    @Override
    protected JsonArray buildJsonEntity() {
        JsonArray array = new JsonArray();
        for (Facetable facetable : fSelectedFacets) {
            JsonObject obj = new JsonObject();
            obj.addStringProperty("field", facetable.getFacetType().getFacetPrefix());
            obj.addStringProperty("value", facetable.getFacetId());
            obj.addStringProperty("label", fStrings.getFacetLabel(facetable));
            array.addEntity(obj);
        }
        return array;
    }

    private static Collection<Facetable> getSelectedFacets(Iterable<DocFacetResults> facetResults) {
        // Runs at construction, so buildJsonEntity later reads this fixed list. Facets with no
        // selection are skipped, which leaves an empty array when none is selected.
        Collection<Facetable> selectedFacets = new ArrayList<Facetable>();
        for (DocFacetResults resultsForFacet : facetResults) {
            Facetable selected = resultsForFacet.getSelectedFacet();
            if (selected != null) {
                selectedFacets.add(selected);
            }
        }
        return selectedFacets;
    }
}
