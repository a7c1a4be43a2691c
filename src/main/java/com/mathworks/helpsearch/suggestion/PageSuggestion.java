/*
 * Immutable value for one suggested documentation page: its doc set, title, summary and relative
 * path, plus an optional highlighter used for display. The page id comes from CategoryUtils
 * applied to the doc set item and path. Equality and hashing both rest on the same
 * title|summary|path string, so two suggestions from different doc set items with identical text
 * count as equal.
 */
package com.mathworks.helpsearch.suggestion;

import com.mathworks.helpsearch.CategoryUtils;
import com.mathworks.helpsearch.DisplayableResult;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.TextHighlighter;

/**
 * A simple suggestion based on information from the Documentation Center
 */
public class PageSuggestion implements DisplayableResult
{
    private final DocSetItem fDocSetItem;
    private final String fTitle;
    private final String fSummary;
    private final String fPath;
    /**
     * Null when built with the four-argument constructor or when the adapter had no keywords;
     * highlightText checks for this.
     */
    private final TextHighlighter fHighlighter;

    public PageSuggestion(final DocSetItem item,
                          final String title,
                          final String summary,
                          final String path)
    {
        this(item, title, summary, path, null);
    }

    public PageSuggestion(final DocSetItem item,
                          final String title,
                          final String summary,
                          final String path,
                          final TextHighlighter highlighter)
    {
        fDocSetItem = item;
        fTitle = title;
        fSummary = summary;
        fPath = path;
        fHighlighter = highlighter;
    }

    public DocSetItem getDocSetItem()
    {
        return fDocSetItem;
    }

    public String getTitle()
    {
        return fTitle;
    }

    public String getSummary()
    {
        return fSummary;
    }

    public String getPath()
    {
        return fPath;
    }

    public String getPageId()
    {
        return CategoryUtils.createIdFromFilePath(fDocSetItem, getPath());
    }

    @Override
    public SearchHighlight highlightText(final SearchField searchField, final String text)
    {
        // The searchField argument is not consulted, so every field gets the same highlighter.
        return fHighlighter == null ? new SearchHighlight(text) : fHighlighter.addHighlightsToString(text);
    }

    @Override
    public String toString()
    {
        return getTitle();
    }

    private String concat()
    {
        // Joins the three text fields with "|"; a null field becomes the text "null" through
        // string concatenation.
        return fTitle + "|" + fSummary + "|" + fPath;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other instanceof PageSuggestion) {
            final PageSuggestion otherSugg = (PageSuggestion)other;
            return concat().equals(otherSugg.concat());
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals because both use concat().
        return concat().hashCode();
    }
}
