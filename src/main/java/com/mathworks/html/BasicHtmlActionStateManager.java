/*
 * Posts the update to the Swing event thread, so it may be called from any thread and the actions
 * change only later.
 */
package com.mathworks.html;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Enables Back and Forward when the panel's history allows them.
 */
class BasicHtmlActionStateManager implements HtmlActionStateManager {
    private final HtmlPanel fHtmlPanel;

    BasicHtmlActionStateManager(HtmlPanel htmlPanel) {
        fHtmlPanel = htmlPanel;
    }

    @Override
    public void updateActionStates(final HtmlActions actions) {
        // The panel's history is read when the posted task runs, not when updateActionStates is
        // called, so the states match the panel at that moment.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setEnabled(actions.getBasicActions().get(StandardHtmlActionId.GO_BACK), fHtmlPanel.canGoBack());
                setEnabled(actions.getBasicActions().get(StandardHtmlActionId.GO_FORWARD), fHtmlPanel.canGoForward());
            }
        });
    }

    /**
     * Actions that are missing from the map are skipped.
     */
    private static void setEnabled(Action action, boolean enabled) {
        if (action != null) {
            action.setEnabled(enabled);
        }
    }
}
