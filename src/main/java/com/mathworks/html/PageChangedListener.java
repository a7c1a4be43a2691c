/*
 * Receives a PageChangedEvent each time the shown page finishes loading.
 */
package com.mathworks.html;

public interface PageChangedListener {
    void pageChanged(PageChangedEvent event);
}
