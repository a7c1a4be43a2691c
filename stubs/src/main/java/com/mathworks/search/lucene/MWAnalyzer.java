/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: the analyzers of a language. Words are runs of letters, digits and
 * underscores, so names such as "plot3" or "set_param" stay whole, lowercased and without stop
 * words; Chinese, Japanese and Korean text is split into pairs of characters.
 */
package com.mathworks.search.lucene;

import com.mathworks.search.SearchLanguage;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.analysis.util.CharTokenizer;

public class MWAnalyzer {
    private final Analyzer fAnalyzer;

    public MWAnalyzer(SearchLanguage language) {
        fAnalyzer = language == SearchLanguage.ENGLISH
                ? new WordAnalyzer() : new CJKAnalyzer(LuceneVersion.CURRENT_VERSION, CharArraySet.EMPTY_SET);
    }

    public Analyzer getIndexAnalyzer() {
        return fAnalyzer;
    }

    public Analyzer getSearchAnalyzer() {
        return fAnalyzer;
    }

    private static class WordAnalyzer extends Analyzer {
        @Override
        protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
            final Tokenizer source = new CharTokenizer(LuceneVersion.CURRENT_VERSION, reader) {
                @Override
                protected boolean isTokenChar(int c) {
                    return Character.isLetterOrDigit(c) || c == '_';
                }
            };
            return new TokenStreamComponents(source, new LowerCaseFilter(LuceneVersion.CURRENT_VERSION, source));
        }
    }
}
