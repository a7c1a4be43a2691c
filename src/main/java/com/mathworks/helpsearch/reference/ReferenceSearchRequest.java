package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.ReferenceSearchField;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchStringParseException;
import com.mathworks.search.SearchStringParser;

/**
 * A search request for reference data. This will use the given search expression as the base expression
 * of the reference request. When built from a search string, search results are sorted first by the entity name,
 * beginning with an exact match, then matching prefixes, then matches on other words within the name. If 
 * the user wishes to sort by another criterium, a comparator should be added to the 
 * {@code ReferenceSearchRequest} via {@link #setResultComparator(java.util.Comparator)}. Such additional sort
 * keys will take precedence over the name comparator.
 *
 * @see ReferenceRequest
 */
public class ReferenceSearchRequest extends ReferenceRequest {

    /**
     * May be null, in which case the request searches only by the restrictions in
     * ReferenceRequest.
     */
    private final SearchExpression fBaseExpression;

    /**
     * Used when the string constructor receives no fields.
     */
    private static final ReferenceSearchField[] DEFAULT_FIELDS = {ReferenceSearchField.TITLE_SEARCH};
    
    /**
     * Creates a new search request with {@code expression} used as the base search expression.
     * In addition to this search expression, this request will filter reference entities according
     * to the restrictions specified in the request.
     */
    public ReferenceSearchRequest(SearchExpression expression) {
        // No comparator is added here, so results keep the default entity type then product order
        // sorting.
        fBaseExpression = expression; 
    }

    /**
     * Creates a search request using {@code searchString} as the base search expression. This search
     * expression will search over the given reference {@code fields}, if {@code fields.length > 0}. Otherwise,
     * the fields used will be {@link ReferenceSearchField#TITLE_SEARCH}.
     * <p>
     * The returned search request will be sorted by entity name, with exact matches first, followed
     * by prefix matches, then general matches on words occurring in the entity name.
     * In addition to these search expressions, this request will filter reference entities according
     * to the restrictions specified in the request.
     * @param searchString a string to parse into a base search expression using {@link SearchStringParser}.
     * @param searchFields a set of fields to search the given {@code searchString} in. If no fields are given,
     * {@code searchString} will be searched over the title fields by default. 
     * @throws SearchStringParseException if no valid search expression can be created from {@code searchString}
     * @see SearchStringParser
     */
    public ReferenceSearchRequest(String searchString, ReferenceSearchField ... searchFields) throws SearchStringParseException {
        // The expression is parsed before the comparator is set, so a parse failure throws before
        // any sorting is configured.
        this(buildSearchExpression(searchString, searchFields));
        // Stacked on top of the default comparator, so name matching decides first and type and
        // product order break ties.
        setResultComparator(new ReferenceEntityNameComparator(searchString));
    }

    @Override
    protected SearchExpression getBaseExpression() {
        return fBaseExpression;
    }

    private static SearchExpression buildSearchExpression(final String searchString,
                                                          ReferenceSearchField ... searchFields) throws SearchStringParseException {
        // Reassigns only the local parameter; the caller's array is not modified.
        if (searchFields.length == 0) {
            searchFields = DEFAULT_FIELDS;
        }
        // The parsed expression MUST match, which makes it a required part of the compound built
        // in getFullSearchExpression.
        return SearchStringParser.buildExpression(searchString, BooleanSearchOperator.MUST_OCCUR, searchFields);
    }
}
