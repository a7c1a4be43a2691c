/*
 * Answers CSH lookups by querying a search index built from map and topic-map entries. Each query
 * requires matches on product and map key, and optionally on map file path. Every hit passes
 * through CshResultAdapter, which turns the stored product string back into a documentation set
 * item and pairs it with the stored target path. A global topic takes two searches: the topic key
 * first yields an item and path, which then serve as the product and map file of an ordinary
 * lookup. Search failures become null results, except in findGlobalTopicsStartingWith.
 */
package com.mathworks.helpsearch.csh;

import com.mathworks.helpsearch.DocSearchEngineFactory;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ListSearchResultCollector;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultAdapter;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SimpleSearchExpression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchEngineCshRetriever implements CshRetriever {
    private final SearchEngine fSearchEngine;
    private final DocumentationSet fDocSet;

    public SearchEngineCshRetriever(SearchConfig config, DocumentationSet docSet) {
        this(DocSearchEngineFactory.createSearchEngine(config, docSet), docSet);
    }

    public SearchEngineCshRetriever(SearchEngine engine, DocumentationSet docSet) {
        fSearchEngine = engine;
        fDocSet = docSet;
    }

    /**
     * A null map file leaves the map file path out of the query, so the key may match in any map
     * file of the item.
     */
    public CshResult findDocSetItemTopic(DocSetItem docSetItem, String mapKey) {
        return findMapFileTopic(docSetItem, null, mapKey);
    }

    public CshResult findMapFileTopic(DocSetItem docSetItem, String mapFile, String mapKey) {
        return findTopic(DocCenterItemResolver.toIndexString(docSetItem), mapFile, mapKey);
    }

    /**
     * Suppose topic key 'stats' maps to target 'help/stats.map' on some item. The call then
     * becomes findMapFileTopic(item, 'help/stats.map', mapKey). An unknown topic key gives null.
     */
    public CshResult findGlobalTopic(String topicKey, String mapKey) {
        CshResult topicMapResult = findTopicMapResult(topicKey);
        if (topicMapResult != null) {
            return findMapFileTopic(topicMapResult.getDocSetItem(), topicMapResult.getRelativePath(), mapKey);
        }

        return null;
    }

    /**
     * Matches the prefix as a partial word against topic map keys and returns every hit, not just
     * the first. Search errors propagate to the caller.
     */
    public SearchResults<CshResult> findGlobalTopicsStartingWith(String prefix) throws SearchException {
        SearchExpression expression = new PartialWordSearchExpression(prefix);
        expression.addSearchField(CshSearchField.TOPIC_MAP_KEY);
        expression.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
        SearchCriteria criteria = new SearchCriteria(expression);

        SearchResultAdapter<CshResult> adapter = new CshResultAdapter();
        ListSearchResultCollector<CshResult> collector
                = ListSearchResultCollector.createCollector(adapter);
        fSearchEngine.search(criteria, new SearchResultCollector[]{collector});

        return collector.getResults(0, collector.getNumResults());
    }

    /**
     * An IOException from closing the index is swallowed, so close never throws it.
     */
    public void close() {
        try {
            fSearchEngine.closeIndex();
        } catch (IOException ioe) {
            //Nothing to be done
        }
    }

    private CshResult findTopic(String shortName, String mapFile, String mapKey) {
        try {
            SearchExpression expr = buildCshExpression(shortName, mapFile, mapKey);
            SearchCriteria criteria = new SearchCriteria(expr);
            return getCshResult(criteria);
        } catch (SearchException se) {
            return null;
        }
    }

    /**
     * Every part is MUST_OCCUR, so a hit needs all fields to match. The asserts run only when
     * assertions are enabled; otherwise a null product or key goes into the expression unchecked.
     */
    private static SearchExpression buildCshExpression(String shortName,
                                                String mapFile,
                                                String mapKey) {
        assert shortName != null : "CSH requests must include a product";
        assert mapKey != null : "CSH requests must include a map key";

        final int numExprs = mapFile == null ? 2 : 3; //optional map file
        List<SearchExpression> expressions = new ArrayList<SearchExpression>(numExprs);
        //the product name is always required
        expressions.add(createSearchFieldExpression(CshSearchField.CSH_PRODUCT, shortName));

        //the map key is always required
        expressions.add(createSearchFieldExpression(CshSearchField.MAP_KEY, mapKey));

        //Searching on the map file is optional
        if (mapFile != null) {
            String correctedMapFile = correctMapFilePath(mapFile);
            expressions.add(createSearchFieldExpression(CshSearchField.MAP_FILE_PATH, correctedMapFile));
        }

        return new CompoundSearchExpression(expressions);
    }

    private static String correctMapFilePath(String mapFile) {
        return mapFile;
    }

    private CshResult getCshResult(SearchCriteria criteria) throws SearchException {
        SearchResultAdapter<CshResult> adapter = new CshResultAdapter();
        return findSingleResult(criteria, adapter);
    }

    /**
     * Fetches only the first result. No hit gives null, and when several hits match, the first one
     * the collector returns wins.
     */
    private <T> T findSingleResult(SearchCriteria criteria, SearchResultAdapter<T> adapter) throws SearchException {
        ListSearchResultCollector<T> resultsCollector
                = ListSearchResultCollector.createCollector(adapter);
        fSearchEngine.search(criteria, new SearchResultCollector[]{resultsCollector});

        SearchResults<T> results = resultsCollector.getResults(0, 1);
        if (results.getNumIncluded() == 1) {
            return results.getResult(0);
        }

        return null;
    }

    private CshResult findTopicMapResult(String topicKey) {
        SearchExpression expr = createSearchFieldExpression(CshSearchField.TOPIC_MAP_KEY, topicKey);
        SearchCriteria criteria = new SearchCriteria(expr);

        try {
            CshResultAdapter adapter = new CshResultAdapter();
            return findSingleResult(criteria, adapter);
        } catch (SearchException se) {
            return null;
        }
    }

    private static SearchExpression createSearchFieldExpression(CshSearchField field, String searchString) {
        SearchExpression expression = new SimpleSearchExpression(searchString);
        expression.addSearchField(field);
        expression.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
        return expression;
    }

    private class CshResultAdapter implements SearchResultAdapter<CshResult> {

        public CshResult adaptResult(SearchResult result) {
            // A new resolver is built for every hit. It reads back the CSH_PRODUCT value that
            // DocCenterItemResolver.toIndexString wrote at index time.
            DocSetItemResolver resolver = new DocCenterItemResolver(fDocSet);
            String productName = result.getFieldValue(CshSearchField.CSH_PRODUCT.getFieldName());
            DocSetItem docSetItem = resolver.getDocSetItemByIndexString(productName);

            String relPath = result.getFieldValue(CshSearchField.CSH_TARGET.getFieldName());
            return new CshResult(docSetItem, relPath);
        }
    }
}
