/*
 * Replacement for the absent com.mathworks.search layer under help search, on Lucene 4.10.4: a text with the parts that matched a search marked: the extents
 * are offsets into the highlight text, which may be a snippet of the original text.
 */
package com.mathworks.search;

import java.util.Collections;
import java.util.List;

public class SearchHighlight {
    private final String fOriginalText;
    private final String fHighlightText;
    private final List<Extent> fExtents;

    public SearchHighlight(String text) {
        this(text, text, Collections.<Extent>emptyList());
    }

    public SearchHighlight(String originalText, String highlightText, List<Extent> extents) {
        fOriginalText = originalText;
        fHighlightText = highlightText;
        fExtents = Collections.unmodifiableList(extents);
    }

    public String getOriginalText() {
        return fOriginalText;
    }

    public String getHighlightText() {
        return fHighlightText;
    }

    public List<Extent> getExtents() {
        return fExtents;
    }

    /** The highlight text with each marked part between the two tags. */
    public String toString(String startTag, String endTag) {
        final StringBuilder text = new StringBuilder();
        int end = 0;
        for (Extent extent : fExtents) {
            text.append(fHighlightText, end, extent.getStart()).append(startTag)
                .append(fHighlightText, extent.getStart(), extent.getEnd()).append(endTag);
            end = extent.getEnd();
        }
        return text.append(fHighlightText.substring(end)).toString();
    }

    public static class Extent {
        private final int fStart;
        private final int fEnd;

        public Extent(int start, int end) {
            fStart = start;
            fEnd = end;
        }

        public int getStart() {
            return fStart;
        }

        public int getEnd() {
            return fEnd;
        }
    }
}
