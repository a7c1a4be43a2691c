/*
 * One callback that receives the action set and decides which of its actions are enabled.
 */
package com.mathworks.html;

/**
 * Enables and disables actions to suit the page shown; HtmlPanel calls it after each page change.
 */
public interface HtmlActionStateManager {
    void updateActionStates(HtmlActions actions);
}
