/*
 * Answers documentation suggestion queries against a SearchEngine index. Each page query builds
 * one compound expression that requires every word, as an exact or partial match in the
 * title-search or summary field, plus the requested result type. It optionally narrows that
 * expression with a SearchExpressionFilter, runs it into a list collector ranked by
 * SuggestionComparator, and then pages the sorted list. Word suggestions go straight to the
 * engine's suggest call on a configured field. The index is opened in the constructor and closed
 * by cleanup, so queries belong between those two calls.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.DocumentationSearchField;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.SearchExpressionFilter;
import com.mathworks.helpsearch.product.DocSetItemResolver;
import com.mathworks.search.BooleanSearchOperator;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ListSearchResultCollector;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchKeywordsVisitor;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultAdapter;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SearchResults;
import com.mathworks.search.SearchSuggestions;
import com.mathworks.search.SimpleSearchExpression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SearchEngineSuggestionProvider implements DocumentationSuggestionProvider
{
    private final SearchEngine fEngine;
    /**
     * Field the engine draws word completions from in findWordSuggestions.
     */
    private final SearchField fWordSuggestionField;
    private final DocSetItemResolver fResolver;
    /**
     * Optional; null means the expression is searched unfiltered.
     */
    private final SearchExpressionFilter fFilter;

    public SearchEngineSuggestionProvider(final SearchEngine engine,
                                          final SearchField wordSuggestionField,
                                          final DocSetItemResolver resolver) throws IOException
    {
        this(engine, wordSuggestionField, resolver, null);
    }

    public SearchEngineSuggestionProvider(final SearchEngine engine,
                                          final SearchField wordSuggestionField,
                                          final DocSetItemResolver resolver,
                                          final SearchExpressionFilter filter) throws IOException
    {
        fEngine = engine;
        // Opening here means a constructed provider is ready to query; an IOException from the
        // engine aborts construction.
        fEngine.openIndex();
        fWordSuggestionField = wordSuggestionField;
        fResolver = resolver;
        fFilter = filter;
    }

    @Override
    public SearchResults<PageSuggestion> findSuggestions(final InformationType type,
                                                         final String[] words,
                                                         final int startAt,
                                                         final int numToDisplay) throws SearchException
    {
        final ListSearchResultCollector<PageSuggestion> collector = findSuggestions(type, words);
        return collector.getResults(startAt, numToDisplay);
    }

    @Override
    public SearchResults<PageSuggestion> findSuggestions(final InformationType type,
                                                         final String[] words,
                                                         final int startAt) throws SearchException
    {
        final ListSearchResultCollector<PageSuggestion> collector = findSuggestions(type, words);
        // Returns everything from startAt to the end: with 25 results and startAt 10 the count is
        // 15.
        return collector.getResults(startAt, collector.getNumResults() - startAt);
    }

    @Override
    public SearchSuggestions findWordSuggestions(final String prefix,
                                                 final int numToDisplay) throws SearchException
    {
        return fEngine.suggest(fWordSuggestionField, prefix, numToDisplay);
    }

    @Override
    public void cleanup() throws IOException
    {
        fEngine.closeIndex();
    }

    /**
     * The full result set is searched and collected on every call, and paging happens afterwards
     * on the collected list. An empty words array yields no results.
     */
    private ListSearchResultCollector<PageSuggestion> findSuggestions(final InformationType type,
                                                                      final String[] words) throws SearchException
    {
        final List<SearchExpression> exprs = buildExpressions(type, words);
        SearchExpression fullExpr = new CompoundSearchExpression(exprs);
        if (fFilter != null) {
            // The filter wraps the whole compound expression, so the keyword extraction and the
            // search below both see the filtered form.
            fullExpr = fFilter.addFilterToExpression(fullExpr);
        }
        final SearchCriteria criteria = new SearchCriteria(fullExpr);

        // Keywords taken from the final expression feed the adapter's highlighter, so highlighting
        // follows the same terms that were searched.
        final Collection<String> keywords = SearchKeywordsVisitor.getSearchKeywords(fullExpr);
        final SearchResultAdapter<PageSuggestion> adapter = new PageSuggestionAdapter(fResolver, keywords);
        // Ranking is relative to the first word only, and an empty string is passed when there are
        // no words.
        final Comparator<SearchResult> comparator = new SuggestionComparator(words.length > 0 ? words[0] : "");
        final ListSearchResultCollector<PageSuggestion> collector =
            ListSearchResultCollector.createCollector(adapter, comparator);
        if (words.length > 0) {
            fEngine.search(criteria, new SearchResultCollector[]{collector });
        }
        return collector;
    }

    /**
     * For words ["fft", "plot"] the list holds three MUST_OCCUR parts: (fft exact OR fft partial),
     * (plot exact OR plot partial), and the type's index string on RESULT_TYPE. Within each word
     * the exact and partial forms are SHOULD_OCCUR alternatives, so either one satisfies that
     * word.
     */
    private List<SearchExpression> buildExpressions(final InformationType type, final String[] words)
    {
        final List<SearchExpression> exprs = new ArrayList<>();
        for (final String word : words) {
            final SearchExpression exact = new SimpleSearchExpression(word);
            exact.addSearchField(DocumentationSearchField.TITLE_SEARCH);
            exact.addSearchField(DocumentationSearchField.SUMMARY);
            exact.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
            final SearchExpression partial = new PartialWordSearchExpression(word);
            partial.addSearchField(DocumentationSearchField.TITLE_SEARCH);
            partial.addSearchField(DocumentationSearchField.SUMMARY);
            partial.setBooleanOperator(BooleanSearchOperator.SHOULD_OCCUR);
            final CompoundSearchExpression compound = new CompoundSearchExpression(new SearchExpression[]{exact, partial });
            compound.setBooleanOperator(BooleanSearchOperator.MUST_OCCUR);
            exprs.add(compound);
        }
        // The type clause is appended even when words is empty, but findSuggestions skips the
        // search in that case.
        final SimpleSearchExpression typeExpr = new SimpleSearchExpression(type.getIndexString(), BooleanSearchOperator.MUST_OCCUR);
        typeExpr.addSearchField(DocumentationSearchField.RESULT_TYPE);
        exprs.add(typeExpr);
        return exprs;
    }
}
