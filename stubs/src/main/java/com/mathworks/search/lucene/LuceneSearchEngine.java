/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: searches one or more Lucene indexes as one. An expression
 * without fields searches those of the compound expression it is part of, else the engine's fields; analyzed fields are searched for the words the
 * analyzer makes of the text, other fields for the text as it is. The index is opened on the first
 * search when it is not open yet.
 */
package com.mathworks.search.lucene;

import com.mathworks.search.AbstractHighlightProvider;
import com.mathworks.search.CompoundSearchExpression;
import com.mathworks.search.ExactPhraseSearchExpression;
import com.mathworks.search.LegacyHighlightProvider;
import com.mathworks.search.PartialWordSearchExpression;
import com.mathworks.search.SearchCriteria;
import com.mathworks.search.SearchEngine;
import com.mathworks.search.SearchException;
import com.mathworks.search.SearchExpression;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchLanguage;
import com.mathworks.search.SearchResult;
import com.mathworks.search.SearchResultCollector;
import com.mathworks.search.SearchSuggestions;
import com.mathworks.search.SearchVisitor;
import com.mathworks.search.SimpleSearchExpression;
import com.mathworks.search.TextSearchExpression;
import com.mathworks.search.WildcardSearchExpression;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.MultiReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.BytesRef;

public class LuceneSearchEngine implements SearchEngine {
    private final SearchLanguage fLanguage;
    private final Analyzer fAnalyzer;
    private final Collection<? extends SearchField> fFields;
    private final IndexLocation[] fLocations;
    private final List<Directory> fDirectories = new ArrayList<Directory>();
    private IndexReader fReader;

    public LuceneSearchEngine(SearchLanguage language, Analyzer analyzer,
                              Collection<? extends SearchField> fields, IndexLocation... locations) {
        fLanguage = language;
        fAnalyzer = analyzer;
        fFields = fields;
        fLocations = locations.clone();
    }

    /** Fails when there is no index, or one of them cannot be read. */
    @Override
    public synchronized void openIndex() throws IOException {
        if (fReader != null) {
            return;
        }
        if (fLocations.length == 0) {
            throw new IOException("No search index");
        }
        final List<IndexReader> readers = new ArrayList<IndexReader>();
        try {
            for (IndexLocation location : fLocations) {
                final Directory directory = location.openDirectory();
                fDirectories.add(directory);
                readers.add(DirectoryReader.open(directory));
            }
        } catch (IOException e) {
            for (IndexReader reader : readers) {
                reader.close();
            }
            closeDirectories();
            throw e;
        }
        fReader = new MultiReader(readers.toArray(new IndexReader[readers.size()]), true);
    }

    @Override
    public synchronized void closeIndex() throws IOException {
        if (fReader != null) {
            fReader.close();
            fReader = null;
        }
        closeDirectories();
    }

    private void closeDirectories() throws IOException {
        for (Directory directory : fDirectories) {
            directory.close();
        }
        fDirectories.clear();
    }

    @Override
    public synchronized void search(SearchCriteria criteria, SearchResultCollector... collectors) throws SearchException {
        try {
            openIndex();
            final IndexSearcher searcher = new IndexSearcher(fReader);
            final int maxResults = Math.max(1, Math.min(criteria.getMaxResults(), fReader.maxDoc()));
            for (ScoreDoc hit : searcher.search(toQuery(criteria.getExpression()), maxResults).scoreDocs) {
                final SearchResult result = toResult(fReader.document(hit.doc), hit.score);
                for (SearchResultCollector collector : collectors) {
                    collector.examineResult(result);
                }
            }
        } catch (IOException e) {
            throw new SearchException(e);
        }
        for (SearchResultCollector collector : collectors) {
            collector.resultsComplete();
        }
    }

    private static SearchResult toResult(Document document, float score) {
        final Map<String, String> fields = new HashMap<String, String>();
        for (IndexableField field : document.getFields()) {
            if (!fields.containsKey(field.name()) && field.stringValue() != null) {
                fields.put(field.name(), field.stringValue());
            }
        }
        return new SearchResult(fields, score);
    }

    /** The first indexed words of the field that begin with the prefix, in index order, and how many there are. */
    @Override
    public synchronized SearchSuggestions suggest(SearchField field, String prefix, int maxSuggestions) throws SearchException {
        final List<SearchHighlight> suggestions = new ArrayList<SearchHighlight>();
        int total = 0;
        try {
            openIndex();
            final Terms terms = MultiFields.getTerms(fReader, field.getFieldName());
            final String start = prefix.toLowerCase(Locale.ROOT);
            if (terms != null && !start.isEmpty()) {
                final TermsEnum words = terms.iterator(null);
                if (words.seekCeil(new BytesRef(start)) != TermsEnum.SeekStatus.END) {
                    for (BytesRef word = words.term(); word != null && word.utf8ToString().startsWith(start); word = words.next()) {
                        total++;
                        if (suggestions.size() < maxSuggestions) {
                            final String text = word.utf8ToString();
                            suggestions.add(new SearchHighlight(text, text,
                                Arrays.asList(new SearchHighlight.Extent(0, start.length()))));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new SearchException(e);
        }
        return new SearchSuggestions(suggestions, total);
    }

    @Override
    public AbstractHighlightProvider getHighlightProvider(SearchExpression expression, int maxLength) {
        return new LegacyHighlightProvider(expression, maxLength);
    }

    @Override
    public String toString() {
        return "LuceneSearchEngine[" + fLanguage + ", " + Arrays.toString(fLocations) + "]";
    }

    private Query toQuery(SearchExpression expression) throws SearchException {
        final QueryBuilder builder = new QueryBuilder(fFields);
        expression.accept(builder);
        if (expression.getBooleanOperator().toOccur() != BooleanClause.Occur.MUST_NOT) {
            return builder.iQuery;
        }
        final BooleanQuery query = new BooleanQuery();
        query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
        query.add(builder.iQuery, BooleanClause.Occur.MUST_NOT);
        return query;
    }

    private List<String> analyze(String fieldName, String text) {
        final List<String> words = new ArrayList<String>();
        try (TokenStream stream = fAnalyzer.tokenStream(fieldName, text)) {
            final CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
            stream.reset();
            while (stream.incrementToken()) {
                words.add(term.toString());
            }
            stream.end();
        } catch (IOException e) {
            words.add(text);
        }
        return words;
    }

    private class QueryBuilder implements SearchVisitor {
        private final Collection<? extends SearchField> iFields;
        private Query iQuery;

        /** Builds the query of an expression whose own fields, if it has none, are these. */
        private QueryBuilder(Collection<? extends SearchField> fields) {
            iFields = fields;
        }

        private Collection<? extends SearchField> fieldsOf(SearchExpression expression) {
            return expression.getSearchFields().isEmpty() ? iFields : expression.getSearchFields();
        }

        /** One query per field, any of which may match. */
        private void buildFieldQueries(TextSearchExpression expression, FieldQueryFactory factory) {
            final BooleanQuery query = new BooleanQuery();
            for (SearchField field : fieldsOf(expression)) {
                final Query fieldQuery = factory.create(field, expression.getText());
                if (fieldQuery != null) {
                    fieldQuery.setBoost(field.getWeight());
                    query.add(fieldQuery, BooleanClause.Occur.SHOULD);
                }
            }
            iQuery = query;
        }

        @Override
        public void visit(SimpleSearchExpression expression) {
            buildFieldQueries(expression, (field, text) -> {
                if (!field.isAnalyzed()) {
                    return new TermQuery(new Term(field.getFieldName(), text));
                }
                final List<String> words = analyze(field.getFieldName(), text);
                if (words.size() == 1) {
                    return new TermQuery(new Term(field.getFieldName(), words.get(0)));
                }
                final BooleanQuery allWords = new BooleanQuery();
                for (String word : words) {
                    allWords.add(new TermQuery(new Term(field.getFieldName(), word)), BooleanClause.Occur.MUST);
                }
                return words.isEmpty() ? null : allWords;
            });
        }

        @Override
        public void visit(PartialWordSearchExpression expression) {
            buildFieldQueries(expression, (field, text) -> new PrefixQuery(new Term(field.getFieldName(),
                field.isAnalyzed() ? text.toLowerCase(Locale.ROOT) : text)));
        }

        @Override
        public void visit(WildcardSearchExpression expression) {
            buildFieldQueries(expression, (field, text) -> new WildcardQuery(new Term(field.getFieldName(),
                field.isAnalyzed() ? text.toLowerCase(Locale.ROOT) : text)));
        }

        @Override
        public void visit(ExactPhraseSearchExpression expression) {
            buildFieldQueries(expression, (field, text) -> {
                final PhraseQuery phrase = new PhraseQuery();
                for (String word : field.isAnalyzed() ? analyze(field.getFieldName(), text) : Arrays.asList(text)) {
                    phrase.add(new Term(field.getFieldName(), word));
                }
                return phrase.getTerms().length == 0 ? null : phrase;
            });
        }

        @Override
        public void visit(CompoundSearchExpression expression) throws SearchException {
            final BooleanQuery query = new BooleanQuery();
            boolean onlyExcluding = true;
            for (SearchExpression part : expression.getExpressions()) {
                final QueryBuilder builder = new QueryBuilder(fieldsOf(expression));
                part.accept(builder);
                final BooleanClause.Occur occur = part.getBooleanOperator().toOccur();
                query.add(builder.iQuery, occur);
                onlyExcluding &= occur == BooleanClause.Occur.MUST_NOT;
            }
            if (onlyExcluding) {
                query.add(new MatchAllDocsQuery(), BooleanClause.Occur.MUST);
            }
            iQuery = query;
        }
    }

    private interface FieldQueryFactory {
        Query create(SearchField field, String text);
    }
}
