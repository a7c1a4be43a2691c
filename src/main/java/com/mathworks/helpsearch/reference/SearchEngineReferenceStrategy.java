package com.mathworks.helpsearch.reference;

import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.SearchExpressionFilter;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.ListSearchResultCollector;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchResultAdapter;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SearchResults;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests reference data by searching an underlying search index. Some optional filtering may
 * be provided at construction time.
 * <p>
 * If multiple {@code ReferenceData} objects are found with the same unique id, then only the one with the lowest
 * assigned value for index value (as returned by {@link ReferenceData#getIndex()}) will be returned.
 * Data without a unique id is always returned, after the data that has one.
 */
public class SearchEngineReferenceStrategy implements ReferenceRetrievalStrategy {

    /**
     * Owned by this strategy; close() closes its index.
     */
    private final SearchEngine fSearchEngine;
    private final SearchResultAdapter<ReferenceData> fResultAdapter;
    /**
     * Null means no extra restriction beyond the request's own expression.
     */
    private final SearchExpressionFilter fFilter;

    /**
     * Creates a strategy for retrieving data using the given search engine {@code config} and {@code docSet}.
     *
     * @see DocSearchEngineFactory#createSearchEngine
     */
    public SearchEngineReferenceStrategy(SearchConfig config, DocumentationSet docSet) {
        this(config, docSet, null);
    }

    /**
     * Creates a strategy for retrieving data using the given search engine {@code config} and {@code docSet}.
     * An optional {@code filter} may be added, which will further restrict the search to
     * only the intersection of the search expressions given in {@link ReferenceRequest#getFullSearchExpression()}
     * and the result of the {@code filter} on all searches with this strategy. Any topics which are also
     * returned by the given filter will then be used to retrieve {@code ReferenceData} objects. 
     * @param config the search engine configuration used to search for reference data
     * @param docSet the documentation set which should be searched for reference data
     * @param filter an optional filter to further restrict the parts of the index searched by this strategy,
     * or {@code null} to search the whole documentation set
     */
    public SearchEngineReferenceStrategy(SearchConfig config, DocumentationSet docSet,
                                         SearchExpressionFilter filter) {
        // Each strategy built this way creates its own engine, which should be released with
        // close().
        this(DocSearchEngineFactory.createSearchEngine(config, docSet), docSet, filter);
    }

    /**
     * Creates a strategy for retrieving data using the given search engine {@code searchEngine} and {@code docSet}.
     * @param searchEngine the underlying search engine used to retrieve data, configured such that the
     * searches done by this strategy will be optimal
     * @param docSet the documentation set which should be searched for reference data
     */
    public SearchEngineReferenceStrategy(SearchEngine searchEngine, DocumentationSet docSet) {
        this(searchEngine, docSet, null);
    }

    /**
     * Creates a strategy for retrieving data using the given search engine {@code searchEngine} and {@code docSet}.
     * An optional {@code filter} may be added, which will further restrict the search to
     * only the filtered portion of the search index. This filter will be added to the search expression
     * of every request before searching. 
     * @param searchEngine the underlying search engine used to retrieve data, configured such that the
     * searches done by this strategy will be optimal
     * @param docSet the documentation set which should be searched for reference data
     * @param filter an optional filter to further restrict the parts of the index searched by this strategy,
     * or {@code null} to search the whole documentation set
     */
    public SearchEngineReferenceStrategy(SearchEngine searchEngine, DocumentationSet docSet,
                                         SearchExpressionFilter filter){
        fSearchEngine = searchEngine;
        fResultAdapter = new ReferenceDataAdapter(docSet);
        fFilter = filter;
    }

    /*
     * @returns reference data for the entity matching the search expression indicated by
     * a <code>ReferenceRequest</code>, or an empty list if the search fails.
     * If data with the same unique id is present more than once,
     * only the data with the lowest index is returned.
     */
    @Override
    public List<ReferenceData> getReferenceData(ReferenceRequest request) {
        try {
            SearchExpression expression = request.getFullSearchExpression();
            if (fFilter != null) {
                // The filter is applied before the visitor runs, so filter fields also receive
                // their compatible counterparts.
                expression = fFilter.addFilterToExpression(expression);
            }
            final ReferenceSearchFieldVisitor rsv = new ReferenceSearchFieldVisitor();
            // The visitor modifies the expression in place and must run before SearchCriteria
            // captures it.
            expression.accept(rsv);
            final SearchCriteria criteria = new SearchCriteria(expression);
            final SearchResults<ReferenceData> results = getReferenceData(criteria);
            return toList(results);
        } catch (Exception ioe) {
            return Collections.emptyList();
        }
    }

    public void close() throws IOException {
        fSearchEngine.closeIndex();
    }

    private SearchResults<ReferenceData> getReferenceData(SearchCriteria criteria) throws IOException,
            SearchException {
        final ListSearchResultCollector<ReferenceData> resultsCollector =
                ListSearchResultCollector.createCollector(fResultAdapter);
        
        fSearchEngine.search(criteria,new SearchResultCollector[]{resultsCollector});
        // Requests every collected result, from 0 up to the total count, with no paging.
        return resultsCollector.getResults(0, resultsCollector.getNumResults());
    }

    private static List<ReferenceData> toList(SearchResults<ReferenceData> results) {
        // A LinkedHashMap keeps the first-seen order of each id. Replacing the value for an
        // existing key does not move its position.
        final Map<String,ReferenceData> allResults = new LinkedHashMap<String, ReferenceData>();
        final List<ReferenceData> backwardsCompatibleRefData = new ArrayList<ReferenceData>();
        for (ReferenceData data : results) {
            // Data without a unique id cannot be deduplicated and is kept in full, in search
            // order.
            final String entityID = data.getUniqueId();
            if (entityID == null) {
                backwardsCompatibleRefData.add(data);
            } else {
                // The lower index wins, and on a tie the earlier result is kept. For example, one
                // id seen with index 3 and then index 1 keeps the index 1 data, placed where index
                // 3 first appeared.
                if (!allResults.containsKey(entityID) || allResults.get(entityID).getIndex().intValue() > data.getIndex().intValue()) {
                    allResults.put(entityID, data);
                }
            }
        }
        // Puts the deduplicated data first and the data without an id after it, as the class
        // contract states.
        backwardsCompatibleRefData.addAll(0, allResults.values());
        return backwardsCompatibleRefData;
    }
}
