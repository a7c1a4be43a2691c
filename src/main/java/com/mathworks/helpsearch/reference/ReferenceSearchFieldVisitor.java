package com.mathworks.helpsearch.reference;

import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchVisitor;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.WildcardSearchExpression;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <code>SearchVisitor</code> implemented to accommodate the compatibility of our index.
 * The visitor cycles through the <code>SearchExpression</code> and appends the compatible <code>SearchField</code>
 * versions of the search fields next to the fields already present, where such a counterpart exists.
 */
public class ReferenceSearchFieldVisitor implements SearchVisitor {

    /**
     * Handles the addition of compatible <code>SearchField</code>s to <code>SimpleSearchExpression</code>
     *
     * @param simpleExpr the <code>SimpleSearchExpression</code> to be visited
     */
    @Override
    public void visit(SimpleSearchExpression simpleExpr) throws SearchException {
        addBackWardsCompatibilitySearchFields(simpleExpr);
    }

    /**
     * Handles the addition of new <code>SearchField</code> to <code>PartialWordSearchExpression</code>
     *
     * @param partialExpr <code>PartialWordSearchExpression</code> to be visited
     */
    @Override
    public void visit(PartialWordSearchExpression partialExpr) throws SearchException {
        addBackWardsCompatibilitySearchFields(partialExpr);
    }

    /**
     * Handles the addition of new <code>SearchField</code> to <code>WildcardSearchExpression</code>
     *
     * @param wildcardExpr the <code>WildcardSearchExpression</code> to be visited
     */
    @Override
    public void visit(WildcardSearchExpression wildcardExpr) throws SearchException {
        addBackWardsCompatibilitySearchFields(wildcardExpr);
    }

    /**
     * Handles the addition of new <code>SearchField</code> to <code>ExactPhraseSearchExpression</code>
     *
     * @param exactExpr the <code>ExactPhraseSearchExpression</code> to be visited
     */
    @Override
    public void visit(ExactPhraseSearchExpression exactExpr) throws SearchException {
        addBackWardsCompatibilitySearchFields(exactExpr);
    }

    /**
     * Creates new occurrences of <code>SearchField</code> for this <code>CompoundSearchExpression</code>
     * and then visits all of its child expressions.
     * @param compoundExpr the <code>CompoundSearchExpression</code> to be visited
     */
    @Override
    public void visit(CompoundSearchExpression compoundExpr) throws SearchException {
        // Reads the children first; the compound's own fields are extended before its children are
        // visited.
        final Collection<SearchExpression> searchExpr = compoundExpr.getExpressions();
        addBackWardsCompatibilitySearchFields(compoundExpr);
        for (SearchExpression searchExpression : searchExpr) {
            // Recurses so every nested expression at any depth receives the compatible fields.
            searchExpression.accept(this);
        }
    }

    /**
     * Appends the compatible version of the search fields to the fields already present
     * in order to aid in backward compatibility of the index
     */
    private static void addBackWardsCompatibilitySearchFields(final SearchExpression searchExpr) {
        final Collection<SearchField> originalFields = searchExpr.getSearchFields();
        // Expressions with null or empty fields are left untouched.
        if (originalFields != null && !originalFields.isEmpty()) {
            // Iterates over a copy so fields appended below cannot change the collection being
            // looped over.
            final Collection<SearchField> searchFields = new ArrayList<SearchField>(searchExpr.getSearchFields());
            for (SearchField field : searchFields) {
                // The original field is kept and its counterpart is appended beside it; fields
                // with no counterpart in the map are left as they are.
                if (ReferenceBackwardsCompatibilityUtils.REF_SEARCH_FIELD_COMPATIBLE_PAIR.get(field) != null) {
                    searchExpr.addSearchField(ReferenceBackwardsCompatibilityUtils.REF_SEARCH_FIELD_COMPATIBLE_PAIR.get(field));
                }
            }
        }
    }
}
