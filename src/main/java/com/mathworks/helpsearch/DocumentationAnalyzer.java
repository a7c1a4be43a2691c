/*
 * Picks a Lucene analyzer for each field name: reference entity fields get newline-split
 * tokenizers, either lower-cased or with case kept; stemmed documentation fields get a
 * lower-casing Porter stemmer; ancestor and example id fields split on whitespace; every other
 * field falls through to a language-specific base analyzer. Two wrappers per SearchLanguage are
 * built once at class load, one around the index analyzer and one around the search analyzer that
 * MWAnalyzer supplies for that language. Callers reach these shared instances only through the two
 * static getters.
 */
package com.mathworks.helpsearch;

import com.mathworks.search.SearchLanguage;
import com.mathworks.search.lucene.LuceneVersion;
import com.mathworks.search.lucene.MWAnalyzer;

import java.io.Reader;
import java.util.EnumMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.AnalyzerWrapper;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.core.LowerCaseTokenizer;
import org.apache.lucene.analysis.core.WhitespaceAnalyzer;
import org.apache.lucene.analysis.en.PorterStemFilter;
import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.Version;

public class DocumentationAnalyzer extends AnalyzerWrapper {

    /**
     * Language-specific analyzer used for any field that getWrappedAnalyzer's special cases do not
     * claim.
     */
    private final Analyzer fBaseAnalyzer;

    /**
     * Filled during class initialization with one entry per SearchLanguage constant, so each
     * getter returns the same shared instance for a language on every call.
     */
    private static final Map<SearchLanguage, DocumentationAnalyzer> INDEX_ANALYZERS = buildIndexAnalyzers();
    private static final Map<SearchLanguage, DocumentationAnalyzer> SEARCH_ANALYZERS = buildSearchAnalyzers();

    private static Map<SearchLanguage, DocumentationAnalyzer> buildIndexAnalyzers() {
        Map<SearchLanguage, DocumentationAnalyzer> analyzers = new EnumMap<SearchLanguage, DocumentationAnalyzer>(SearchLanguage.class);
        for (SearchLanguage language : SearchLanguage.values()) {
            // Each language builds its own MWAnalyzer and keeps only its index-side analyzer as
            // the fallback.
            analyzers.put(language, new DocumentationAnalyzer(new MWAnalyzer(language).getIndexAnalyzer()));
        }
        return analyzers;
    }

    private static Map<SearchLanguage, DocumentationAnalyzer> buildSearchAnalyzers() {
        Map<SearchLanguage, DocumentationAnalyzer> analyzers = new EnumMap<SearchLanguage, DocumentationAnalyzer>(SearchLanguage.class);
        for (SearchLanguage language : SearchLanguage.values()) {
            // Mirrors buildIndexAnalyzers but keeps the search-side analyzer, so default fields
            // can analyze query text differently from indexed text.
            analyzers.put(language, new DocumentationAnalyzer(new MWAnalyzer(language).getSearchAnalyzer()));
        }
        return analyzers;
    }

    /**
     * Private, so instances come only from the two static maps.
     */
    private DocumentationAnalyzer(Analyzer baseAnalyzer) {
        // Per-field reuse is needed because the wrapped analyzer changes with the field name; a
        // single shared reuse slot could hand one field's components to another field.
        super(Analyzer.PER_FIELD_REUSE_STRATEGY);
        fBaseAnalyzer = baseAnalyzer;
    }

    public static DocumentationAnalyzer getIndexAnalyzer(SearchLanguage language) {
        return INDEX_ANALYZERS.get(language);
    }

    public static DocumentationAnalyzer getSearchAnalyzer(SearchLanguage language) {
        return SEARCH_ANALYZERS.get(language);
    }

    /**
     * Every character except '\n' counts as token text, so each line becomes one token with its
     * inner spaces kept; "plot line\nfigure" yields "plot line" and "figure".
     */
    private static class NewlineTokenizer extends CharTokenizer {
        public NewlineTokenizer(Version matchVersion, Reader reader) {
            super(matchVersion, reader);
        }

        @Override
        protected boolean isTokenChar(int c) {
            return c != '\n';
        }
    }

    /**
     * LowerCaseTokenizer splits at every non-letter and lower-cases, then PorterStemFilter reduces
     * each word to its stem, so "Plotting Lines" yields "plot" and "line".
     */
    private static class PorterStemAnalyzer extends Analyzer {
        private final Version matchVersion;

        public PorterStemAnalyzer(Version matchVersion) {
            this.matchVersion = matchVersion;
        }

        @Override
        protected Analyzer.TokenStreamComponents createComponents(final String fieldName, final Reader reader) {
            final Tokenizer source = new LowerCaseTokenizer(matchVersion, reader);
            TokenStream filter = new PorterStemFilter(source);
            return new Analyzer.TokenStreamComponents(source, filter);
        }
    }

    /**
     * Whole lines are lower-cased, so entity names match as complete lines regardless of case.
     */
    private static class LowerCaseNewLineAnalyzer extends Analyzer {
        private final Version matchVersion;

        public LowerCaseNewLineAnalyzer(Version matchVersion) {
            this.matchVersion = matchVersion;
        }

        @Override
        protected Analyzer.TokenStreamComponents createComponents(final String fieldName, final Reader reader) {
            final Tokenizer source = new NewlineTokenizer(matchVersion, reader);
            TokenStream filter = new LowerCaseFilter(matchVersion, source);
            return new Analyzer.TokenStreamComponents(source, filter);
        }
    }

    /**
     * Whole lines are kept exactly as written, so matching is case-sensitive.
     */
    private static class NewLineAnalyzer extends Analyzer {
        private final Version matchVersion;

        public NewLineAnalyzer(Version matchVersion) {
            this.matchVersion = matchVersion;
        }

        @Override
        protected Analyzer.TokenStreamComponents createComponents(final String fieldName, final Reader reader) {
            final Tokenizer source = new NewlineTokenizer(matchVersion, reader);
            return new Analyzer.TokenStreamComponents(source);
        }
    }

    /**
     * Reference fields are checked first, then stemmed documentation fields, then the two id
     * fields; a name in neither enum, or a field not listed, gets fBaseAnalyzer. Each special case
     * builds a fresh analyzer object on every call.
     */
    @Override
    protected Analyzer getWrappedAnalyzer(String fieldName) {
        final ReferenceSearchField refSearchField = ReferenceSearchField.fromFieldName(fieldName);
        if (refSearchField != null) {
            // Reference fields not listed here drop through to the documentation-field lookup
            // below.
            switch (refSearchField) {
                case ENTITY_INFO:
                case ENTITY_NAME:
                    return new LowerCaseNewLineAnalyzer(LuceneVersion.CURRENT_VERSION);
                case ENTITY_INFO_CASE:
                case ENTITY_NAME_CASE:
                case ENTITY_TYPE:
                    return new NewLineAnalyzer(LuceneVersion.CURRENT_VERSION);
            }
        }

        final DocumentationSearchField searchField = DocumentationSearchField.fromFieldName(fieldName);
        if (searchField != null) {
            // By the enum's flags this covers BODY_STEMMING, SUMMARY_STEMMING and TITLE_STEMMING.
            if (searchField.isStemmed()) {
                return new PorterStemAnalyzer(LuceneVersion.CURRENT_VERSION);
            }
            switch (searchField) {
                case ANCESTOR_ID:
                case EXAMPLE_ID:
                    // Ids keep their case and punctuation and split only at whitespace, so a value
                    // holding several space-separated ids indexes each id as its own term.
                    return new WhitespaceAnalyzer(LuceneVersion.CURRENT_VERSION);
            }
        }
        return fBaseAnalyzer;
    }

    /**
     * Components pass through unchanged, so no filter is stacked on top of the chosen analyzer.
     */
    @Override
    protected Analyzer.TokenStreamComponents wrapComponents(String fieldName, Analyzer.TokenStreamComponents components) {
        return components;
    }
    
    /**
     * Defers to the superclass, so no character filtering is added at this level.
     */
    @Override
    protected Reader wrapReader(String fieldName, Reader reader) {
        return super.wrapReader(fieldName, reader);
    }
}
