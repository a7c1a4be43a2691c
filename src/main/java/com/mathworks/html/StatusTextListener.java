/*
 * Receives a StatusTextChangedEvent each time the browser's status text changes.
 */
package com.mathworks.html;

public interface StatusTextListener {
    void statusChanged(StatusTextChangedEvent event);
}
