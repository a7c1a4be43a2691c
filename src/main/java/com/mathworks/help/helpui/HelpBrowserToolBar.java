/*
 * Builds a fixed, non-floating tool bar once from the browser's basic actions. It adds one button
 * per action found, with a separator between groups.
 */
package com.mathworks.help.helpui;

import com.mathworks.html.BasicHtmlActions;
import com.mathworks.html.StandardHtmlActionId;

import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * The help browser's tool bar: back, forward, reload and home, then find and print, for those of
 * the actions there are.
 */
class HelpBrowserToolBar {
    /**
     * Each inner array is one group; the order here is the left-to-right order of the buttons.
     */
    private static final StandardHtmlActionId[][] GROUPS = {
        {StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD, StandardHtmlActionId.RELOAD, StandardHtmlActionId.HOME},
        {StandardHtmlActionId.FIND, StandardHtmlActionId.PRINT}
    };

    private final JToolBar fToolBar = new JToolBar();

    HelpBrowserToolBar(BasicHtmlActions actions, HelpBrowserComponentHelper helper) {
        fToolBar.setFloatable(false);
        fToolBar.setName("HelpBrowserToolBar");
        final Map<StandardHtmlActionId, ? extends Action> basicActions = actions.getBasicActions();
        for (StandardHtmlActionId[] group : GROUPS) {
            // A separator goes in only when buttons already exist, so a first group with no
            // actions leaves no leading separator.
            if (fToolBar.getComponentCount() > 0) {
                fToolBar.addSeparator();
            }
            for (StandardHtmlActionId id : group) {
                final Action action = basicActions.get(id);
                // Actions the browser lacks are skipped rather than shown as empty buttons.
                if (action != null) {
                    fToolBar.add(helper.createButton(action));
                }
            }
        }
    }

    Component getComponent() {
        return fToolBar;
    }
}
