/*
 * Builds the search expression that finds reference pages for one entity name, optionally limited
 * to entity types and products. Every constructor funnels into the four-argument one, which stores
 * the settings and installs a ReferenceEntityNameComparator for result order. getBaseExpression
 * turns them into the query: the number of types picks its shape, buildSingleEntityExpression
 * renders each type plus name as a full index string, and buildEntityNameExpression applies the
 * precision. setMatchCase only switches which indexed field is searched, so it must be called
 * before the expression is built.
 */
package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchExpression;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ReferenceEntityRequest extends ReferenceRequest {

    private final String fEntityName;
    private final Precision fPrecision;
    /**
     * Never null after construction, since a null argument is replaced by an empty list.
     */
    private final Collection<RefEntityType> fTypes;
    private boolean fMatchCase = false;

    public enum Precision {
        EXACT_MATCH, IGNORE_PACKAGE, PREFIX_MATCH;

        public static Precision getDefault() {
            return IGNORE_PACKAGE;
        }
    }

    public ReferenceEntityRequest(String entityName, RefEntityType... types) {
        this(entityName, null, null, types);
    }

    public ReferenceEntityRequest(String entityName, Collection<RefEntityType> types) {
        this(entityName, null, null, types);
    }

    public ReferenceEntityRequest(String entityName, Precision precision, RefEntityType... types) {
        this(entityName, precision, null, types);
    }

    public ReferenceEntityRequest(String entityName, Precision precision, Collection<RefEntityType> types) {
        this(entityName, precision, null, types);
    }

    public ReferenceEntityRequest(String entityName, DocSetItem docSetItem, RefEntityType... types) {
        this(entityName, null, docSetItem, types);
    }

    public ReferenceEntityRequest(String entityName, DocSetItem docSetItem, Collection<RefEntityType> types) {
        this(entityName, null, docSetItem, types);
    }

    public ReferenceEntityRequest(String entityName, Precision precision, DocSetItem docSetItem, RefEntityType... types) {
        this(entityName, precision, docSetItem, Arrays.asList(types));
    }

    /**
     * Products are added to the superclass before the other fields are set; a null precision is
     * kept and resolved to the default only when queried.
     */
    public ReferenceEntityRequest(String entityName, Precision precision, DocSetItem docSetItem, Collection<RefEntityType> types) {
        if (docSetItem != null) {
            addProducts(docSetItem);
        }
        fEntityName = entityName;
        fPrecision = precision;
        if (types == null) {
            types = Collections.emptyList();
        }
        fTypes = types;

        // Results are ordered by a comparator keyed on the same name, favouring pages whose file
        // name matches it.
        setResultComparator(new ReferenceEntityNameComparator(entityName));
    }

    public void setMatchCase(boolean matchCase) {
        fMatchCase = matchCase;
    }

    @Override
    protected SearchExpression getBaseExpression() {
        final Precision precision = getPrecision();
        final Collection<RefEntityType> types = getRefEntityTypes();
        // No types means match the name alone in the entity-name field; one type is a required
        // clause; several types become optional clauses inside one required compound, so any
        // listed type can match.
        switch (types.size()) {
            case 0:
                // The name goes through the '/'-to-'.' conversion; a name without '/' comes out
                // unchanged.
                final String indexString = ReferenceEntity.getEntityNameForIndexStringPart(fEntityName);
                final SearchExpression expr = buildEntityNameExpression(indexString, precision, BooleanSearchOperator.MUST_OCCUR);
                expr.addSearchField(getEntityNameField());
                return expr;

            case 1:
                return buildSingleEntityExpression(fEntityName,
                        precision,
                        types.iterator().next(),
                        BooleanSearchOperator.MUST_OCCUR);
            default:
                // Each per-type clause is SHOULD_OCCUR so that no single type is required.
                final List<SearchExpression> exprs = new LinkedList<>();
                for (RefEntityType type : types) {
                    exprs.add(buildSingleEntityExpression(fEntityName,
                            precision,
                            type,
                            BooleanSearchOperator.SHOULD_OCCUR));
                }
                final SearchExpression orExpr = new CompoundSearchExpression(exprs);
                orExpr.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);

                return orExpr;
        }
    }

    /**
     * A null precision means IGNORE_PACKAGE, both for querying and for findsSameDataAs.
     */
    private Precision getPrecision() {
        return fPrecision == null ? Precision.getDefault() : fPrecision;
    }

    private Collection<RefEntityType> getRefEntityTypes() {
        if (fTypes == null) {
            return Collections.emptyList();
        } else {
            return fTypes;
        }
    }

    private SearchExpression buildSingleEntityExpression(String entityName, Precision precision, RefEntityType type, BooleanSearchOperator operator) {
        final String indexString = new ReferenceEntity(type, entityName).getFullIndexString();
        final SearchExpression expr = buildEntityNameExpression(indexString, precision, operator);
        expr.addSearchField(getEntityInfoField());
        return expr;
    }

    /**
     * For the default precision the text matches either exactly or as a prefix followed by '/'.
     * Because index strings put the leaf name first, "t|plot" also reaches "t|plot/pkg", the index
     * form of pkg.plot, so the entity is found in any package.
     */
    private static SearchExpression buildEntityNameExpression(String text, Precision precision, BooleanSearchOperator operator) {
        switch (precision) {
            case EXACT_MATCH:
                return new ExactPhraseSearchExpression(text, operator);
            case PREFIX_MATCH:
                return new PartialWordSearchExpression(text, operator);
            default:
                final SearchExpression exactMatchExpr = new ExactPhraseSearchExpression(text, BooleanSearchOperator.SHOULD_OCCUR);
                final SearchExpression loosePackageExpr = new PartialWordSearchExpression(text + '/', BooleanSearchOperator.SHOULD_OCCUR);
                final SearchExpression fullExpr = new CompoundSearchExpression(new SearchExpression[]{exactMatchExpr, loosePackageExpr});
                fullExpr.setBooleanOperator(operator);
                return fullExpr;
        }
    }

    /**
     * Compares name, effective precision, type collections as sets in both directions, and product
     * short names as sets, so order and duplicates are ignored.
     */
    public boolean findsSameDataAs(ReferenceEntityRequest other) {
        if (!fEntityName.equals(other.fEntityName)) {
            return false;
        } else if (this.getPrecision() != other.getPrecision()) {
            return false;
        }

        final Collection<RefEntityType> thisTypes = this.fTypes;
        final Collection<RefEntityType> otherTypes = other.fTypes;
        if (!thisTypes.containsAll(otherTypes) || !otherTypes.containsAll(thisTypes)) {
            return false;
        }

        final Set<String> thisProducts = getShortNames(this.getDocSetItems());
        final Set<String> otherProducts = getShortNames(other.getDocSetItems());
        return thisProducts.containsAll(otherProducts) && otherProducts.containsAll(thisProducts);
    }

    private static Set<String> getShortNames(Collection<DocSetItem> docSetItems) {
        Set<String> shortNames = new HashSet<>();
        for (DocSetItem item : docSetItems) {
            shortNames.add(item.getShortName());
        }
        return shortNames;
    }

    /**
     * The case-sensitive field variants are chosen only when setMatchCase(true) was called
     * beforehand.
     */
    private ReferenceSearchField getEntityNameField() {
        return fMatchCase ? ReferenceSearchField.ENTITY_NAME_CASE : ReferenceSearchField.ENTITY_NAME;
    }

    private ReferenceSearchField getEntityInfoField() {
        return fMatchCase ? ReferenceSearchField.ENTITY_INFO_CASE : ReferenceSearchField.ENTITY_INFO;
    }
}
