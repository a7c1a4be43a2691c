/*
 * Immutable event given to StatusTextListener. The constructor checks nothing, so the text can be
 * null or empty.
 */
package com.mathworks.html;

/**
 * The browser's status text, such as the address of the link under the mouse.
 */
public class StatusTextChangedEvent {
    private final String fStatusText;

    public StatusTextChangedEvent(String statusText) {
        fStatusText = statusText;
    }

    public String getStatusText() {
        return fStatusText;
    }
}
