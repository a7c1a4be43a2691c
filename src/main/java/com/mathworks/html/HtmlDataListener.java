/*
 * Callback for results that arrive later, such as script values, selected text and find results.
 */
package com.mathworks.html;

/**
 * Receives a value that an HTML component computes later, possibly on another thread.
 */
public interface HtmlDataListener<T> {
    void dataRetrieved(T data);
}
