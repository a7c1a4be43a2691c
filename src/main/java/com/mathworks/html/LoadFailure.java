/*
 * Each constant carries the resource key of its error message, and HtmlPanelLoadFailureHandlerMap
 * formats that message with the failing URL.
 */
package com.mathworks.html;

/**
 * The ways loading a page can fail that an HTML component handles.
 */
public enum LoadFailure {
    PAGE_NOT_FOUND("error.load.page_not_found"),
    PROXY_CONNECTION_FAILED("error.load.proxy_connection_failed");

    private final String fMessageKey;

    LoadFailure(String messageKey) {
        fMessageKey = messageKey;
    }

    /** The RES_HtmlPanel key of the page that tells of this failure. */
    String getMessageKey() {
        return fMessageKey;
    }
}
