/*
 * Callback that Selection invokes synchronously after each setSelection call.
 */
package com.mathworks.toolbox.distcomp.ui.model;

public interface SelectionListener<T> {
    void selectionChanged(SelectionEvent<T> evt);
}
