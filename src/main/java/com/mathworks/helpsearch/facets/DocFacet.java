/*
 * Lists the facets that documentation search results can be filtered on, and holds for each the
 * builder that turns a selected value into a filtering search expression. Constant order matters,
 * since DocFacetResults sorts by it and FacetHelperBuilder walks values() in that order. Facet
 * prefixes are the lower-case constant names, and fromFacetPrefix maps them back.
 */
package com.mathworks.helpsearch.facets;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.product.DocSetItemSearchExpression;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SimpleSearchExpression;

import java.util.Locale;

/**
 * Enumerated representation of the possible facets on which we can filter
 * documentation search results.
 */
public enum DocFacet {
    /**
     * TYPE and CATEGORY filter on a single index field; PRODUCT needs its own builder.
     */
    TYPE(DocumentationSearchField.RESULT_TYPE),
    PRODUCT(new ProductExpressionBuilder()),
    CATEGORY(DocumentationSearchField.ANCESTOR_ID);

    private final SearchExpressionBuilder fExprBuilder;

    private DocFacet(DocumentationSearchField field) {
        this(new DefaultExpressionBuilder(field));
    }

    private DocFacet(SearchExpressionBuilder exprBuilder) {
        fExprBuilder = exprBuilder;
    }

    /**
     * Accepts any case, e.g. "category" or "Category" both give CATEGORY; an unknown name gives
     * null instead of an exception.
     */
    public static DocFacet fromFacetPrefix(String facetPrefix) {
        try {
            // Locale.ENGLISH keeps the case mapping independent of the default locale, so letters
            // such as "i" convert the same everywhere.
            return DocFacet.valueOf(facetPrefix.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }

    public String getFacetPrefix() {
        return toString().toLowerCase(Locale.ENGLISH);
    }

    public SearchExpression createSearchExpression(String selectedValue) {
        return fExprBuilder.buildExpression(selectedValue);
    }

    /**
     * The category facet applies only to the DOC_CENTER_DOC format; the other facets apply to
     * every format.
     */
    public boolean useFacetWithFormat(ContentFormat format) {
        if (this == CATEGORY) {
            return format == ContentFormat.DOC_CENTER_DOC;
        }

        return true;
    }

    private static interface SearchExpressionBuilder {
        public SearchExpression buildExpression(String selectedValue);
    }

    private static class ProductExpressionBuilder implements SearchExpressionBuilder {
        @Override
        public SearchExpression buildExpression(String facetId) {
            return DocSetItemSearchExpression.docSearchExpression(facetId, true);
        }
    }

    private static class DefaultExpressionBuilder implements SearchExpressionBuilder {
        private final DocumentationSearchField iField;

        private DefaultExpressionBuilder(DocumentationSearchField field) {
            iField = field;
        }

        @Override
        public SearchExpression buildExpression(String selectedFacet) {
            // MUST_OCCUR makes the selected value a required match in the field, so only results
            // in the selected facet remain.
            SearchExpression expr = new SimpleSearchExpression(selectedFacet);
            expr.addSearchField(iField);
            expr.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
            return expr;
        }
    }
}
