/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: highlights the words of a search in a snippet of at most
 * the given length that starts shortly before the first match; a text without a match gives
 * none.
 */
package com.mathworks.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LegacyHighlightProvider extends AbstractHighlightProvider {
    private static final int LEAD = 30;

    private final TextHighlighter fHighlighter;
    private final int fMaxLength;

    public LegacyHighlightProvider(SearchExpression expression, int maxLength) {
        fHighlighter = new TextHighlighter(TextHighlighter.HighlightRule.PREFIX,
                                           SearchKeywordsVisitor.getSearchKeywords(expression));
        fMaxLength = maxLength;
    }

    @Override
    public List<SearchHighlight> getHighlights(SearchField field, String text) {
        if (text == null) {
            return Collections.emptyList();
        }
        final List<SearchHighlight.Extent> extents = fHighlighter.findExtents(text);
        if (extents.isEmpty()) {
            return Collections.emptyList();
        }
        int start = 0;
        if (text.length() > fMaxLength) {
            start = Math.max(0, Math.min(extents.get(0).getStart() - LEAD, text.length() - fMaxLength));
            final int space = text.lastIndexOf(' ', start);
            start = start == 0 || space < 0 || start - space > LEAD ? start : space + 1;
        }
        final int end = Math.min(text.length(), start + fMaxLength);
        final List<SearchHighlight.Extent> snippetExtents = new ArrayList<SearchHighlight.Extent>();
        for (SearchHighlight.Extent extent : extents) {
            if (extent.getStart() >= start && extent.getEnd() <= end) {
                snippetExtents.add(new SearchHighlight.Extent(extent.getStart() - start, extent.getEnd() - start));
            }
        }
        return Collections.singletonList(new SearchHighlight(text, text.substring(start, end), snippetExtents));
    }
}
