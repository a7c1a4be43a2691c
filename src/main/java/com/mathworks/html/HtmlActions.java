/*
 * Combines the standard actions, keyed by StandardHtmlActionId, with named custom groups; dispose
 * releases them when they are no longer needed.
 */
package com.mathworks.html;

import java.util.Map;

import javax.swing.Action;

/**
 * The actions a user can invoke on an HTML component.
 */
public interface HtmlActions {
    Map<StandardHtmlActionId, ? extends Action> getBasicActions();

    /** Removes back, forward, reload and home. */
    void removeNavigationActions();

    HtmlActionGroups getCustomActionGroups();

    void dispose();
}
