/*
 * The options choose case matching and search direction, and the answer arrives later through
 * HtmlDataListener.
 */
package com.mathworks.html;

import java.util.Collection;

/**
 * Finds text in the page a browser shows; the listener gets whether the text was found.
 */
public interface HtmlFindInPage {
    void find(String text, Collection<FindOption> options, HtmlDataListener<Boolean> listener);
}
