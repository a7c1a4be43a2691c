/*
 * Supplies the text the suggestion JSON needs from the installed doc set. Each page gets its file
 * URL, built from its item and path through the doc root, and each type gets its header from the
 * help browser's strings.
 */
package com.mathworks.help.helpui.suggestions;

import com.mathworks.help.helpui.DocRoot;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.json.suggestions.SuggestionJsonStrings;
import com.mathworks.helpsearch.suggestion.PageSuggestion;
import com.mathworks.html.FileUrl;

/**
 * Suggestion strings for installed documentation: page addresses under the doc root and
 * localized type headers.
 */
class ProductSuggestionStrings implements SuggestionJsonStrings {
    private final DocRoot<FileUrl> fDocRoot;

    ProductSuggestionStrings(DocRoot<FileUrl> docRoot) {
        fDocRoot = docRoot;
    }

    @Override
    public String getPageSuggestionPath(PageSuggestion suggestion) {
        return fDocRoot.buildDocSetItemUrl(suggestion.getDocSetItem(), suggestion.getPath()).toString();
    }

    @Override
    public String getInformationTypeHeader(InformationType type) {
        // A label key without a string shows as the key itself.
        return HelpBrowserUtils.getString(type.getLabelKey());
    }
}
