package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SimpleSearchExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Search expression class for searching within a single product or toolbox */
public class DocSetItemSearchExpression extends CompoundSearchExpression {
    private final String fDocSetItemIndexString;
    private final boolean fIncludeAddOns;
    private final SearchField fProductSearchField;

    /**
     * Creates a new doc set item search expression for the specified index string and including add-ons if applicable,
     * using the documentation search field for the product name.
     * Parameterized constructor is private; use a static factory method instead.
     *
     * @param indexString the index string used to identify the doc set item to search
     * @param includeAddons {@code true} if namespaced add-ons should also be searched; {@code false} otherwise
     */
    private DocSetItemSearchExpression(String indexString, boolean includeAddons) {
        // Equivalent to docSearchExpression, which calls the three-argument constructor directly
        // with the same default field.
        this(indexString, includeAddons, DocumentationSearchField.PRODUCT);
    }

    /**
     * Creates a new doc set item search expression for the specified index string and including add-ons if applicable,
     * using the specified search field for the product name.
     * Parameterized constructor is private; use a static factory method instead.
     *
     * @param indexString the index string used to identify the doc set item to search
     * @param includeAddons {@code true} if namespaced add-ons should also be searched; {@code false} otherwise
     * @param productSearchField the field used to search for the product name
     */
    private DocSetItemSearchExpression(String indexString, boolean includeAddons, SearchField productSearchField) {
        super(buildSearchExpressions(indexString, includeAddons, productSearchField));
        // The compound as a whole is required, while its one or two children are each
        // SHOULD_OCCUR. So the exact item name and the "name::" add-on prefix are alternatives to
        // each other.
        setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);

        fDocSetItemIndexString = indexString;
        fIncludeAddOns = includeAddons;
        fProductSearchField = productSearchField;
    }

    /**
     * Creates a new doc set item search expression for the specified product identifier and including add-ons if applicable
     * @param productShortName the short name of the product to search
     * @param includeAddons {@code true} if namespaced add-ons should also be searched; {@code false} otherwise
     */
    public static DocSetItemSearchExpression docSearchExpression(String productShortName, boolean includeAddons) {
        return new DocSetItemSearchExpression(productShortName, includeAddons, DocumentationSearchField.PRODUCT);
    }

    /**
     * Creates a new doc set item search expression for the specified doc set item, using the reference search field.
     * @param item the doc set item for which to create a search expression
     */
    public static DocSetItemSearchExpression refSearchExpression(DocSetItem item) {
        String codeProduct = DocCenterItemResolver.toIndexString(item);
        // Add-ons are never included here. A custom toolbox is matched by its unique id and an
        // add-on by its "product::addon" string, not by a bare short name.
        return new DocSetItemSearchExpression(codeProduct, false, ReferenceSearchField.PRODUCT);
    }

    private static Collection<SearchExpression> buildSearchExpressions(String shortName, boolean includeAddOns, SearchField productSearchField) {
        List<SearchExpression> exprs = new ArrayList<SearchExpression>(includeAddOns ? 2 : 1);

        SearchExpression prodExpr = new SimpleSearchExpression(shortName, BooleanSearchOperator.SHOULD_OCCUR);
        prodExpr.addSearchField(productSearchField);
        exprs.add(prodExpr);

        if (includeAddOns) {
            // Matches add-on index strings of the form "shortName::addOnName", which are built by
            // DocCenterItemResolver.
            SearchExpression addOnExpr = new PartialWordSearchExpression(shortName + "::", BooleanSearchOperator.SHOULD_OCCUR);
            addOnExpr.addSearchField(productSearchField);
            exprs.add(addOnExpr);
        }

        return exprs;
    }

    @Override
    public int hashCode() {
        // Ignores the search field, which is consistent because equals also compares it: equal
        // objects still hash the same. A null index string throws here and in equals.
        return fDocSetItemIndexString.hashCode() + (fIncludeAddOns ? 13 : 17);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DocSetItemSearchExpression) {
            DocSetItemSearchExpression otherExpr = (DocSetItemSearchExpression) obj;
            return otherExpr.fDocSetItemIndexString.equals(fDocSetItemIndexString) &&
                    otherExpr.fIncludeAddOns == fIncludeAddOns &&
                    otherExpr.fProductSearchField == fProductSearchField;
        }

        return false;
    }
}
