/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: marks the words of a text that match keywords, ignoring case.
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextHighlighter {

    public enum HighlightRule {
        /** A word matches when it begins with a keyword. */
        PREFIX
    }

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}_]+");

    private final Collection<String> fKeywords = new ArrayList<String>();

    public TextHighlighter(HighlightRule rule, Collection<String> keywords) {
        for (String keyword : keywords) {
            fKeywords.add(keyword.toLowerCase(Locale.ROOT));
        }
    }

    /** Marks the matching part of each matching word. */
    public SearchHighlight addHighlightsToString(String text) {
        return new SearchHighlight(text, text, findExtents(text));
    }

    List<SearchHighlight.Extent> findExtents(String text) {
        final List<SearchHighlight.Extent> extents = new ArrayList<SearchHighlight.Extent>();
        final Matcher word = WORD.matcher(text);
        while (word.find()) {
            final String lower = word.group().toLowerCase(Locale.ROOT);
            int longest = 0;
            for (String keyword : fKeywords) {
                if (lower.startsWith(keyword)) {
                    longest = Math.max(longest, keyword.length());
                }
            }
            if (longest > 0) {
                extents.add(new SearchHighlight.Extent(word.start(), word.start() + longest));
            }
        }
        return extents;
    }
}
