/*
 * Adds the language parameter to search URLs when one is known and strips it again for display;
 * other URL types pass through untouched.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

/**
 * Tells the search results page the language of the documentation: search URLs get a "language"
 * parameter, e.g. "ja-JP" for Japanese.
 */
public class LanguageDocUrlRule implements DocUrlNavigationRule {
    static final String LANGUAGE_PARAMETER = "language";

    private final String fLanguage;

    public LanguageDocUrlRule(DocLanguage language) {
        // May be null, in which case apply adds nothing.
        fLanguage = DocRoot.getLanguageParameter(language);
    }

    @Override
    public <T extends Url> void apply(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        if (urlType == DocUrlType.SEARCH && fLanguage != null) {
            urlBuilder.setParameter(LANGUAGE_PARAMETER, fLanguage);
        }
    }

    @Override
    public <T extends Url> void remove(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        // Removal doesn't depend on fLanguage, so a language parameter already in the URL is
        // stripped even when none would be added.
        if (urlType == DocUrlType.SEARCH) {
            urlBuilder.removeParameter(LANGUAGE_PARAMETER);
        }
    }
}
