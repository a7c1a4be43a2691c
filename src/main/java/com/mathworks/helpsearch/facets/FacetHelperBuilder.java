/*
 * Builds one FacetSearchHelper for each facet that applies to the documentation set's format,
 * using the facet values selected in the query. A facet with no selection gets a helper whose
 * collector gathers facet values from the results. A facet with a resolved selection gets a
 * filtering expression and the selection preset, with no collector. Category is the exception: it
 * always gets a collector, plus an expression when a value is selected.
 */
package com.mathworks.helpsearch.facets;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocumentationQuery;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.InformationTypeFilter;
import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocThirdParty;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.MatlabeticalProductComparator;
import com.mathworks.helpsearch.product.ProductFacetFilter;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.facet.FacetFilter;
import com.mathworks.search.facet.FacetResultCollector;
import com.mathworks.search.facet.SimpleFacetResultCollector;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Given the current documentation format and search query, determines which
 * facets should be enabled and what the search expression for filtering on the
 * facet should be.
 */
public class FacetHelperBuilder {
    private FacetHelperBuilder() {}

    public static List<FacetSearchHelper<? extends Facetable>> buildFacetHelpers(
            DocumentationSet docSet, DocumentationQuery query, SearchEngine engine) {
        // Helpers are added in DocFacet declaration order, e.g. for a format other than
        // DOC_CENTER_DOC the list holds TYPE then PRODUCT, because CATEGORY is skipped.
        List<FacetSearchHelper<? extends Facetable>> facetHelpers = new LinkedList<FacetSearchHelper<? extends Facetable>>();

        Map<DocFacet, String> queryFacets = query.getFacets();
        for (DocFacet facet : DocFacet.values()) {
            if (facet.useFacetWithFormat(docSet.getFormat())) {
                // Null when the query has no selection for this facet.
                String rawSelectionValue = queryFacets.get(facet);
                FacetSearchHelper<? extends Facetable> facetHelper = buildFacetInfo(docSet, facet,
                        engine, rawSelectionValue);
                // Only the default branch of buildFacetInfo returns null; such facets are left out
                // of the list.
                if (facetHelper != null) {
                    facetHelpers.add(facetHelper);
                }
            }
        }

        return facetHelpers;
    }

    private static FacetSearchHelper<? extends Facetable> buildFacetInfo(DocumentationSet docSet,
            DocFacet facet, SearchEngine engine, String selectionValue) {
        switch (facet) {
        case CATEGORY:
            return createCategoryFacet(selectionValue, engine);
        case TYPE:
            // A selection that names no known type resolves to null, so the facet falls back to
            // the unselected helper and the raw value is ignored.
            InformationType selectedType = getSelectedType(docSet, selectionValue);
            return createInfoTypeFacet(docSet, selectedType);
        case PRODUCT:
            // Likewise, a product value that matches no product or custom toolbox gives the
            // unselected product helper.
            FacetableDocSetItem product = getSelectedDocSetItem(docSet, selectionValue);
            return createProductFacet(docSet, product);
        default:
            return null;
        }
    }

    // Category
    private static FacetSearchHelper<ResultCategory> createCategoryFacet(String category,
            SearchEngine engine) {
        return getCategoryFacetHelper(category, new CategoryLabelRetriever(engine));
    }

    // Type
    private static InformationType getSelectedType(DocumentationSet docSet,
            String rawSelectionValue) {
        // No selection means no lookup: the caller builds the collecting helper instead.
        if (rawSelectionValue == null) {
            return null;
        }

        return docSet.getFormat().getInfoTypeByIndexString(rawSelectionValue);
    }

    public static FacetSearchHelper<InformationType> createInfoTypeFacet(DocumentationSet docSet,
            InformationType selectedType) {
        if (selectedType == null) {
            return getTypeHelper(docSet.getFormat());
        }
        return createSelectedFacetHandler(selectedType);
    }

    // Product
    private static FacetableDocSetItem getSelectedDocSetItem(DocumentationSet docSet,
            String rawSelectionValue) {
        if (rawSelectionValue == null) {
            return null;
        }

        // Try to find the doc product or custom toolbox from the value
        DocProduct product = docSet.getProductByShortName(rawSelectionValue);
        // Short names are tried before third-party unique ids, so a value matching a product's
        // short name never reaches the custom toolbox lookup.
        if (product != null) {
            return product;
        }

        if (DocThirdParty.isThirdPartyUniqueId(rawSelectionValue)) {
            // Only values shaped like a third-party unique id are looked up among custom
            // toolboxes.
            return docSet.getCustomToolboxByUniqueId(rawSelectionValue);
        }

        return null;
    }

    private static FacetSearchHelper<FacetableDocSetItem> createProductFacet(DocumentationSet docSet,
            FacetableDocSetItem selectedProduct) {
        if (selectedProduct == null) {
            return getProductHandler(docSet);
        }
        return createSelectedFacetHandler(selectedProduct);
    }

    // Helper Factory Creators

    private static FacetSearchHelper<ResultCategory> getCategoryFacetHelper(
            String selectedCategory, CategoryLabelRetriever labelRetriever) {
        // The collector receives the helper itself so that, once results complete, it can report
        // the selected category back through setSelectedFacet.
        FacetSearchHelper<ResultCategory> helper = new FacetSearchHelper<ResultCategory>(DocFacet.CATEGORY);
        helper.setCollector(new CategoryFacetCollector(helper, selectedCategory, labelRetriever));
        // Without a selection the helper only collects category values and adds no filter to the
        // search.
        if (selectedCategory != null) {
            helper.setExpression(DocFacet.CATEGORY.createSearchExpression(selectedCategory));
        }
        return helper;
    }

    private static FacetSearchHelper<InformationType> getTypeHelper(ContentFormat format) {
        FacetSearchHelper<InformationType> helper = new FacetSearchHelper<InformationType>(DocFacet.TYPE);
        FacetFilter<InformationType> filter = new InformationTypeFilter(format);
        // The type collector is built without a sort order, unlike the product and category
        // collectors.
        FacetResultCollector<InformationType> collector = SimpleFacetResultCollector.createCollector(filter);
        helper.setCollector(collector);
        return helper;
    }

    private static FacetSearchHelper<FacetableDocSetItem> getProductHandler(
            DocumentationSet docSet) {
        FacetSearchHelper<FacetableDocSetItem> helper = new FacetSearchHelper<FacetableDocSetItem>(DocFacet.PRODUCT);
        FacetFilter<FacetableDocSetItem> filter = new ProductFacetFilter(docSet);
        // Product values are sorted by MatlabeticalProductComparator rather than by result count.
        FacetResultCollector<FacetableDocSetItem> collector = SimpleFacetResultCollector.createFacetComparatorCollector(
                filter, new MatlabeticalProductComparator());
        helper.setCollector(collector);
        return helper;
    }

    /**
     * When a facet selection has been made, we're only concerned with results
     * on that facet.
     */
    private static <T extends Facetable> FacetSearchHelper<T> createSelectedFacetHandler(
            T selectedFacet) {
        // The selection's own facet type picks the expression builder, so one method serves both
        // types and products.
        DocFacet docFacet = selectedFacet.getFacetType();
        FacetSearchHelper<T> helper = new FacetSearchHelper<T>(docFacet);
        helper.setExpression(docFacet.createSearchExpression(selectedFacet.getFacetId()));

        // Instead of adding an actual collector in place, set the value
        // up front so it can be returned to the UI.
        helper.setSelectedFacet(selectedFacet);
        // No collector is set, so getCollector on this helper returns null.
        return helper;
    }
}
