/*
 * Wraps one raw search hit and reads its stored fields by DocumentationSearchField name, turning
 * them into display values such as path, title, summary, a trimmed description, the product item,
 * breadcrumbs, information type and toolbox content type. Highlighting goes through an optional
 * provider. The stemming flag decides whether stemmed fields are swapped for their unstemmed
 * counterparts before the provider sees them. Body highlights are computed on the first request
 * and cached in the object's only mutable field.
 */
package com.mathworks.helpsearch;

import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ToolboxContentType;
import com.mathworks.search.AbstractHighlightProvider;
import com.mathworks.search.SearchField;
import com.mathworks.search.SearchHighlight;
import com.mathworks.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentationSearchResult implements DisplayableResult {

    /**
     * The pattern below matches at most 247 characters plus one word character ending at a word
     * boundary, so a trimmed description is at most 248 characters before "..." is added.
     */
    private static final int DESCRIPTION_TRIM_LENGTH = 250;
    // Leaves room for the appended "..." within the trim length
    private static final Pattern TRIM_DESCRIPTION_PATTERN = Pattern.compile(".{0," + (DESCRIPTION_TRIM_LENGTH - 3) + "}\\w\\b");

    private final SearchResult fRawResult;
    private final DocSetItemResolver fDocSetItemResolver;
    private final ContentFormat fFormat;
    private final AbstractHighlightProvider fProvider;
    /**
     * Stays null until the first getHighlights call made with a provider present; after that it
     * holds the provider's list, or an empty list on failure.
     */
    private List<SearchHighlight> fHighlights;
    private final boolean fIsStemmingEnable;

    public DocumentationSearchResult(SearchResult rawResult, DocumentationSet docSet, AbstractHighlightProvider provider) {
        // Stemming is off in this form, so highlighting always uses unstemmed fields.
        this(rawResult, new DocCenterItemResolver(docSet), docSet.getFormat(), provider, false);
    }
    
    public DocumentationSearchResult(SearchResult rawResult, DocumentationSet docSet, AbstractHighlightProvider provider, boolean isStemmingEnable) {
        this(rawResult, new DocCenterItemResolver(docSet), docSet.getFormat(), provider, isStemmingEnable);
    }

    /**
     * The format decides how the stored RESULT_TYPE string maps to an InformationType.
     */
    public DocumentationSearchResult(SearchResult rawResult, DocSetItemResolver docSetItemResolver, ContentFormat format, AbstractHighlightProvider provider, boolean isStemmingEnable) {
        fRawResult = rawResult;
        fDocSetItemResolver = docSetItemResolver;
        fFormat = format;
        fProvider = provider;
        fIsStemmingEnable = isStemmingEnable;
    }

    @Override
    public String getPath() {
        return getFieldValue(DocumentationSearchField.RELATIVE_PATH);
    }

    @Override
    public String getSummary() {
        // An empty stored summary is reported as null, so callers need to check only for null.
        final String summary = getFieldValue(DocumentationSearchField.SUMMARY);
        if (summary != null && summary.length() > 0) {
            return summary;
        } else {
            return null;
        }
    }
    
    @Override
    public String getTitle() {
        return getFieldValue(DocumentationSearchField.TITLE_DISPLAY);
    }
    
    @Override
    public DocSetItem getDocSetItem() {
        final String prodString = getFieldValue(DocumentationSearchField.PRODUCT);
        return fDocSetItemResolver.getDocSetItemByIndexString(prodString);
    }
    
    public String getDescription() {
        final String description = getFieldValue(DocumentationSearchField.DESCRIPTION);
        // A missing description becomes "", never null.
        return (description == null) ? "" : trimDescription(description);
    }
    
    private static String trimDescription(final String description) {
        // Text of 250 characters or fewer is returned unchanged; a 300-character sentence is cut
        // at the last word end within its first 248 characters and gets "..." appended. If there
        // is no match at all, the full text is returned.
        if (description.length() > DESCRIPTION_TRIM_LENGTH) {
            final Matcher matcher = TRIM_DESCRIPTION_PATTERN.matcher(description);
            if (matcher.find()) {
                return matcher.group() + "...";
            }
        }
        return description;
    }

    @Override
    public SearchHighlight highlightText(final SearchField searchField, final String text) {
        // Null text gives null rather than an empty highlight.
        if (text == null) {
            return null;
        } else if (fProvider != null) {
            // Use the first highlight, or the plain text when there is none.
            List<SearchHighlight> searchHighlights = fProvider.getHighlights(convertSearchField(searchField),text);
            return searchHighlights.size() >= 1 ? searchHighlights.get(0) : new SearchHighlight(text);
        } else {
            return new SearchHighlight(text);
        }
    }
    
    /**
     * If stemming is enabled, the given field is used as is.
     * Otherwise its unstemmed field is used.
     */
    private SearchField convertSearchField(SearchField searchField) {
        // With stemming off, BODY_STEMMING becomes BODY; with stemming on, the field passes
        // through unchanged.
        if (!fIsStemmingEnable) {
            searchField = searchField.getUnStemmedField();
        }
        return searchField;        
    }

    public List<SearchHighlight> getHighlights() {
        // Highlights are computed lazily on first request.
        if (fHighlights == null && fProvider != null) {
            populateHighlights();
        }
        // With no provider, the list is never populated and callers get an empty list.
        if (fHighlights == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(fHighlights);
    }
    
    private void populateHighlights() {
        try {
            final String body = getFieldValue(DocumentationSearchField.BODY);
            // The text is always the stored BODY, which is highlighted against BODY_STEMMING when
            // stemming is on and against BODY otherwise.
            fHighlights = fProvider.getHighlights(convertSearchField(DocumentationSearchField.BODY_STEMMING), body);
        } catch (Exception e) {
            // Any failure caches an empty list, so a failing provider is not called again for this
            // result.
            fHighlights = Collections.emptyList();
        }
    }
    
    public List<ResultCategory> getBreadCrumbs() {
        final String breadCrumbText = getFieldValue(DocumentationSearchField.ANCESTOR_LABEL);
        final String relPath = getFieldValue(DocumentationSearchField.RELATIVE_PATH);
        final List<ResultCategory> resultCategories = adaptResultCategories(breadCrumbText, relPath);
        return resultCategories;
    }

    /**
     * ANCESTOR_LABEL is parsed into categories, and an entry whose relative path equals this
     * page's own path is replaced by its parent, or dropped if it has none, so a page does not
     * list itself as a breadcrumb. Null entries are kept as they are.
     */
    private static List<ResultCategory> adaptResultCategories(final String breadCrumbText, final String relPath) {
        final List<ResultCategory> resultCategoriesWithCategorySelf = CategoryUtils.parseSearchIndexString(breadCrumbText);
        if (relPath == null) {
            return resultCategoriesWithCategorySelf;
        } else {
            List<ResultCategory> resultCategories = new ArrayList<ResultCategory>();
            for (final ResultCategory cat : resultCategoriesWithCategorySelf) {
                if (cat != null && relPath.equals(cat.getRelativePath())) {
                    ResultCategory parent = cat.getParent();
                    if (parent != null) {
                        resultCategories.add(parent);
                    }
                } else {
                    resultCategories.add(cat);
                }
            }
            return resultCategories;
        }
    }
    
    public InformationType getType() {
        final String type = getFieldValue(DocumentationSearchField.RESULT_TYPE);
        return fFormat.getInfoTypeByIndexString(type);
    }
    
    public ToolboxContentType getToolboxContentType() {
        final String type = getFieldValue(DocumentationSearchField.TOOLBOX_CONTENT_TYPE);
        // A missing value and any value that valueOf rejects both give DOC. Upper-casing with
        // Locale.ENGLISH lets "doc" match DOC whatever the default locale is.
        if (type == null || type.isEmpty()) {
            // default to DOC if not set
            return ToolboxContentType.DOC;
        } else {
            try {
                return ToolboxContentType.valueOf(type.toUpperCase(Locale.ENGLISH));
            }
            catch (Throwable t) {
                return ToolboxContentType.DOC;
            }
        }
    }
    
    /**
     * Every getter reads through here, so each returns whatever the raw result holds for that
     * name, including null.
     */
    private String getFieldValue(final DocumentationSearchField field) {
        return fRawResult.getFieldValue(field.getFieldName());
    }
}
