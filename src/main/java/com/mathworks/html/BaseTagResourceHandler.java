/*
 * Rewrites saved HTML by putting a base element with the HTML-escaped page URL just after the
 * opening head tag, or at the very start of the text when no head tag matches.
 */
package com.mathworks.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Leaves the resources where they are and adds a base tag, so that relative references of the
 * saved page still point at the page's own location. A page that has a base tag keeps it.
 */
class BaseTagResourceHandler implements ResourceReferenceHandler {
    private static final Pattern BASE_TAG = Pattern.compile("<base[\\s>]", Pattern.CASE_INSENSITIVE);
    private static final Pattern HEAD_TAG = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    @Override
    public String handleReferences(String htmlText, String pageUrl) {
        // With no URL to point at, or a base element already present, the text comes back
        // unchanged. The pattern also matches a bare "<base>".
        if (pageUrl == null || pageUrl.isEmpty() || BASE_TAG.matcher(htmlText).find()) {
            return htmlText;
        }
        final String baseTag = "<base href=\"" + HtmlUtils.escapeHtml(pageUrl) + "\">";
        final Matcher head = HEAD_TAG.matcher(htmlText);
        if (head.find()) {
            return htmlText.substring(0, head.end()) + baseTag + htmlText.substring(head.end());
        }
        return baseTag + htmlText;
    }
}
