/*
 * These constants are the keys of the map that HtmlActions.getBasicActions returns.
 */
package com.mathworks.html;

/**
 * The standard browser actions, in the order menus show them.
 */
public enum StandardHtmlActionId {
    GO_BACK,
    GO_FORWARD,
    RELOAD,
    HOME,
    COPY,
    FIND,
    PRINT,
    VIEW_SOURCE,
    SAVE_AS
}
