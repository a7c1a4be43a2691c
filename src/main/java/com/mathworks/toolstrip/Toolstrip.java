/*
 * Declares the toolstrip client: its tab model and current-tab accessors, plus attribute keys that
 * callers read and write through the Client attribute methods, as CollapseToolstripAction does
 * with STATE.
 */
package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.EnumAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;

/**
 * A strip of tabs above a content area that shows the selected tab's sections. It is shown
 * expanded, collapsed to its tab headers, or collapsed with the content popped up over the window.
 */
public interface Toolstrip extends Client {
    /**
     * How the content is shown.
     */
    enum State {
        EXPANDED,
        COLLAPSED,
        /**
         * CollapseToolstripAction treats any state other than EXPANDED as collapsed and toggles it
         * back to EXPANDED.
         */
        EXPANDED_AS_POPUP
    }

    /**
     * Defaults to EXPANDED, so a toolstrip whose state was never set shows its content.
     */
    EnumAttribute<State> STATE = new EnumAttribute<State>("toolstrip-state", State.class, State.EXPANDED);

    /** Name of the tab whose content is shown. */
    StringAttribute SELECTED_TAB = new StringAttribute("selected-tab");

    /** Whether the user may collapse the toolstrip; excludes NO_TABS. */
    BooleanAttribute COLLAPSABLE = new BooleanAttribute("collapsable", true);

    /** Whether the tab headers are hidden; excludes COLLAPSABLE. */
    BooleanAttribute NO_TABS = new BooleanAttribute("no-tabs");

    /**
     * The tabs in order; adding to or removing from this collection is how
     * DefaultToolstripTabGroup makes its tabs appear and disappear.
     */
    ClientCollection<ToolstripTab> getModel();

    String getCurrentTab();

    boolean setCurrentTab(String tabName);
}
