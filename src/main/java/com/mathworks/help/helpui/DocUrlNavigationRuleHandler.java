/*
 * Runs every rule on the same builder, so each rule sees the edits of the ones before it, then
 * builds the URL.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.Url;
import com.mathworks.html.UrlBuilder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Applies or removes a list of navigation rules, in their order, on one URL.
 */
public class DocUrlNavigationRuleHandler {
    private final Collection<DocUrlNavigationRule> fRules;

    public DocUrlNavigationRuleHandler(Collection<DocUrlNavigationRule> rules) {
        // Copied so that later changes to the caller's collection don't reach this handler. A null
        // collection gives no rules, and both methods then just build the URL unchanged.
        fRules = rules == null ? new ArrayList<DocUrlNavigationRule>() : new ArrayList<DocUrlNavigationRule>(rules);
    }

    public <T extends Url> T applyRules(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        for (DocUrlNavigationRule rule : fRules) {
            rule.apply(urlBuilder, urlType);
        }
        return urlBuilder.toUrl();
    }

    public <T extends Url> T removeRules(UrlBuilder<T> urlBuilder, DocUrlType urlType) {
        for (DocUrlNavigationRule rule : fRules) {
            rule.remove(urlBuilder, urlType);
        }
        return urlBuilder.toUrl();
    }
}
