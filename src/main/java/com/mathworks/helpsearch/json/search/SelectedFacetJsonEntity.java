/*
 * Describes the currently selected facet as a nested JSON chain running from the topmost ancestor
 * down to the selected facet. buildHierarchy creates the innermost node, which alone may list
 * refinable child facets. It then wraps that node in a node for its parent through the private
 * overload, repeating until a facet with no parent is reached. Each node's URL query moves the
 * selection to its parent or removes the facet type.
 */
package com.mathworks.helpsearch.json.search;

import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.facets.Facetable;
import com.mathworks.helpsearch.json.JsonArray;
import com.mathworks.helpsearch.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedFacetJsonEntity extends SingleFacetJsonEntity {

    /**
     * Filled only by the leaf constructor; ancestor nodes keep it empty.
     */
    private final List<RefinableFacetJsonEntity> fRefinableSubFacets = new ArrayList<RefinableFacetJsonEntity>();
    /**
     * Set only on ancestor nodes, pointing one level down toward the selected facet; null on the
     * leaf.
     */
    private final SelectedFacetJsonEntity fRefinedSubFacet;

    private SelectedFacetJsonEntity(final Facetable selected, final SearchJsonRequest request,
                                    final List<RefinableFacetJsonEntity> refinableChildren) {
        super(selected, request);
        fRefinableSubFacets.addAll(refinableChildren);
        fRefinedSubFacet = null;
    }

    private SelectedFacetJsonEntity(final Facetable selected, final SearchJsonRequest request, final SelectedFacetJsonEntity selectedChild) {
        super(selected, request);
        fRefinedSubFacet = selectedChild;
    }

    /**
     * Entry point when the selected facet has no refinable children; the leaf then writes no
     * "refinablefacets" key.
     */
    static SelectedFacetJsonEntity buildHierarchy(final Facetable selected, final SearchJsonRequest request) {
        return buildHierarchy(selected, request, Collections.<RefinableFacetJsonEntity>emptyList());
    }

    // Wraps the selected facet in entities for each of its ancestors; the topmost ancestor is returned.
    static SelectedFacetJsonEntity buildHierarchy(final Facetable selected, final SearchJsonRequest request,
                                                  final List<RefinableFacetJsonEntity> refinableChildren) {
        SelectedFacetJsonEntity entity = new SelectedFacetJsonEntity(selected, request, refinableChildren);
        Facetable parent = selected.getParent();
        if (parent != null) {
            // For a facet C under B under A, this yields A with refinedfacet B, whose refinedfacet
            // is C, and only C carries the refinable list.
            entity = buildHierarchy(parent, request, entity);
        }
        return entity;
    }

    /**
     * Chosen by the SelectedFacetJsonEntity argument, this overload builds ancestor nodes that
     * carry no refinable list.
     */
    private static SelectedFacetJsonEntity buildHierarchy(final Facetable selected, final SearchJsonRequest request, final SelectedFacetJsonEntity selectedChild) {
        SelectedFacetJsonEntity entity = new SelectedFacetJsonEntity(selected, request, selectedChild);
        Facetable parent = selected.getParent();
        if (parent != null) {
            entity = buildHierarchy(parent, request, entity);
        }
        return entity;
    }

    @Override
    protected JsonObject buildJsonEntity() {
        JsonObject jsonObj = buildBasicEntity();
        if (!fRefinableSubFacets.isEmpty()) {
            JsonArray refinableArray = new JsonArray();
            refinableArray.addEntities(fRefinableSubFacets);
            jsonObj.addJsonProperty("refinablefacets", refinableArray);
        }

        if (fRefinedSubFacet != null) {
            jsonObj.addJsonProperty("refinedfacet", fRefinedSubFacet);
        }
        return jsonObj;
    }

    // Deselecting moves up to the parent facet, or drops the facet entirely at the top level.
    @Override
    protected DocumentationQuery getFacetActionQuery(final DocumentationQuery baseQuery) {
        Facetable parent = getFacetable().getParent();
        if (parent == null) {
            return getRemoveFacetQuery();
        } else {
            return getChangeFacetQuery(parent);
        }
    }
}
