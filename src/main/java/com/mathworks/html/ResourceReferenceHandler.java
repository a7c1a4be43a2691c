/*
 * Given a page's HTML text and its URL, returns the HTML to write out.
 */
package com.mathworks.html;

/**
 * Rewrites the references of a page's HTML so that they still work where the page is saved.
 */
public interface ResourceReferenceHandler {
    String handleReferences(String htmlText, String pageUrl);
}
