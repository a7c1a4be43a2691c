package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemSearchExpression;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SimpleSearchExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A request for data for a reference section generation. Expressed in terms of the criteria used to retrieve
 * the data. A more general reference search will only contain the required criteria to retrieve
 * data for all entities, while more specific reference searches will contain criteria to restrict the contents of
 * the reference section.
 * <p>
 * The following restrictions are always added to all {@code ReferenceRequest}s when calculating a
 * full search expression:
 * <ol>
 * <li> Only entities that have reference pages associated with them will be retrieved.
 * <li> Only entities from the given documentation sets will be retrieved. If none are specified,
 * entities from any documentation set will be retrieved.
 * <li> Only entities of the given types will be retrieved. If no such types are specified, entities of any
 * type will be retrieved.
 * </ol>
 *
 * @see #getBaseExpression()
 * @see #getFullSearchExpression()
 */
public class ReferenceRequest {

    /**
     * Stays null until addProducts is first called; null and empty both mean no product
     * restriction.
     */
    private Collection<DocSetItem> fDocSetItems;
    /**
     * Stays null until addReferenceTypes is first called; null and empty both mean no type
     * restriction.
     */
    private Collection<RefEntityType> fTypes;
    /**
     * Starts as entity type then product order; setResultComparator stacks further comparators on
     * top of it.
     */
    private Comparator<ReferenceData> fResultComparator = buildDefaultComparator();

    /** Only include topics of the given {@code products}. If not used, topics from any product will be included.
     * @see DocSetItem
     */
    public ReferenceRequest addProducts(DocSetItem ... documentationSetItem) {
        // Created on first use so that an untouched request can be told apart by the null check in
        // getFullSearchExpression.
        if (fDocSetItems == null) {
            fDocSetItems = new ArrayList<DocSetItem>();
        }
        fDocSetItems.addAll(Arrays.asList(documentationSetItem));
        return this;
    }

    /**
     * Only include entities of the given {@code types}. If not used, entities of any type will be included.
     * @see RefEntityType
     */
    public ReferenceRequest addReferenceTypes(RefEntityType ... types) {
        if (fTypes == null) {
            // An EnumSet drops repeated types, so adding the same type twice yields a single
            // clause.
            fTypes = EnumSet.noneOf(RefEntityType.class);
        }
        fTypes.addAll(Arrays.asList(types));
        return this;
    }

    /**
     * Add an additional {@code Comparator} to decide when to include an entity in a reference section. If
     * there are multiple entities available that could be shown on a reference section, the first of these
     * entities according to this comparator will be chosen. By default, the entity that is shown will be chosen by
     * entity type first and product order second. Passing {@code null} restores the default comparator.
     */
    public ReferenceRequest setResultComparator(Comparator<ReferenceData> resultComparator) {
        if (resultComparator == null) {
            fResultComparator = buildDefaultComparator();
        } else {
            // The new comparator is passed ahead of the current one, so repeated calls stack. A
            // later null throws away every added comparator, not just the last one.
            fResultComparator = new CompoundReferenceComparator(resultComparator, fResultComparator);
        }
        return this;
    }

    /**
     * Returns the root search expression that will be used to retrieve the reference documents.
     * This expression represents all of the required parts of the search.
     * <p>
     * Note that some of the parts of the expression returned by this method will be
     * changed further before search. Instead of directly adding products or reference types to the
     * expression (e.g. <tt>SimpleSearchExpression(MATLAB) or SimpleSearchExpression(FUNCTION)</tt>), get
     * all available products and reference files as a list of document sets and entity types
     * (e.g. <tt>ReferenceRequest.addProducts(docsets) or ReferenceRequest.addReferenceTypes(entityTypes)</tt>)
     * and compose the SearchExpressions required using the <tt>ItemExpressionBuilder</tt> interface
     * (see <tt>buildCollectionExpression()</tt> of this class for an example).
     *
     * @return the base search expression for the reference, or {@code null} if no base expression is required.
     *
     */
    protected SearchExpression getBaseExpression() {
        // Null means no base criteria, so the search uses only the reference page flag and the
        // product and type restrictions.
        return null;
    }

    SearchExpression getFullSearchExpression() {
        final List <SearchExpression> allExpressions = new LinkedList<SearchExpression>();

        // Bound the search to only return results with a reference section.
        final SearchExpression limitToRefPages = new SimpleSearchExpression("1", BooleanSearchOperator.MUST_OCCUR);
        limitToRefPages.addSearchField(ReferenceSearchField.REFPAGE_FLAG);
        allExpressions.add(limitToRefPages);

        final SearchExpression baseExpression = getBaseExpression();
        if (baseExpression != null) {
            // A null base expression is skipped rather than added as an empty clause.
            allExpressions.add(baseExpression);
        }

        //Adding requested documentation Sets
        if ((fDocSetItems != null) && (!fDocSetItems.isEmpty())) {
            // The isEmpty guard matters because buildCollectionExpression returns null for an
            // empty collection, and a null must never enter the list.
            allExpressions.add(buildCollectionExpression(fDocSetItems, new DocSetItemExpressionBuilder()));
        }
        //Adding requested entity types as search expressions
        if (fTypes != null && !fTypes.isEmpty()) {
            allExpressions.add(buildCollectionExpression(fTypes, new TypeExpressionBuilder()));
        }
        // This request might contain multiple search expressions. 
        // Add them as compound search expression.
        if (allExpressions.size() > 1) {
            return new CompoundSearchExpression(allExpressions); 
        } else {
            // Note, allExpressions will not be empty, as limitToRefPages search expression will always be added.
            return allExpressions.get(0);
        }
    }
    
    /**
     * All results from this reference request will be sorted according to this comparator. 
     */
    Comparator<ReferenceData> getResultComparator() {
        return fResultComparator;
    }

    /**
     * All products to be used in this reference request. An empty collection will be used to represent 
     * no limitation on products.
     */
    protected Collection<DocSetItem> getDocSetItems() {
        // Callers get an empty list for no restriction and never see null. The unmodifiable view
        // still reflects later addProducts calls.
        if (fDocSetItems == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(fDocSetItems);
    }

    /**
     * One item gives a single MUST clause. Two or more give one SHOULD clause each, wrapped in a
     * compound that MUST match, so at least one item has to match. For example, three types give
     * three SHOULD clauses inside one MUST compound. An empty collection returns null.
     */
    private static <T> SearchExpression buildCollectionExpression(Collection<T> items,
                                                                  ItemExpressionBuilder<T> builder) {
        switch (items.size()) {
            case 0:
                return null;
                
            case 1:
                return builder.buildSearchExpression(items.iterator().next(),
                                                     BooleanSearchOperator.MUST_OCCUR);
                
            default:
                final Collection<SearchExpression> typeExpressions = new LinkedList<SearchExpression>();
                for (T item : items) {
                    typeExpressions.add(builder.buildSearchExpression(item, BooleanSearchOperator.SHOULD_OCCUR));
                }
                final CompoundSearchExpression cse = new CompoundSearchExpression(typeExpressions);
                cse.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
                return cse;
        }
    }

    private static class TypeExpressionBuilder implements ItemExpressionBuilder<RefEntityType> {
        public SearchExpression buildSearchExpression(final RefEntityType type,
                                                      final BooleanSearchOperator operator) {
            // Matches the type's index value against the entity type field.
            final SearchExpression expr = new SimpleSearchExpression(type.getIndexValue(), operator);
            expr.addSearchField(ReferenceSearchField.ENTITY_TYPE);
            return expr;
        }
    }

    private static class DocSetItemExpressionBuilder implements ItemExpressionBuilder<DocSetItem> {
        public SearchExpression buildSearchExpression(final DocSetItem docSetItem,
                                                      final BooleanSearchOperator operator) {
            final DocSetItemSearchExpression expr = DocSetItemSearchExpression.refSearchExpression(docSetItem);
            // Overrides whatever operator refSearchExpression set, so the caller's MUST or SHOULD
            // decides how the clause combines.
            expr.setBooleanOperator(operator);
            return expr;
        }
    }

    private static Comparator<ReferenceData> buildDefaultComparator() {
        // Orders by entity type first and uses product order only to break ties.
        return new CompoundReferenceComparator(new EntityTypeComparator(), new ProductOrderComparator());
    }

    private static interface ItemExpressionBuilder<T> {
        SearchExpression buildSearchExpression(T item, BooleanSearchOperator operator);
    }
}
