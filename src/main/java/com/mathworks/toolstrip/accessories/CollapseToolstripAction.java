/*
 * Picks its label from the toolstrip state once, at construction, and is enabled only when the
 * toolstrip is collapsable; choosing it flips the state.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.Toolstrip;

import java.awt.event.ActionEvent;

/**
 * Context menu item that collapses an expanded toolstrip and expands a collapsed one.
 */
class CollapseToolstripAction extends MJAbstractAction {
    private final Toolstrip fToolstrip;

    CollapseToolstripAction(Toolstrip toolstrip) {
        super(Resources.getString(toolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED
                ? "menuitem.CollapseToolstrip" : "menuitem.ExpandToolstrip"));
        setComponentName("CollapseToolstrip");
        fToolstrip = toolstrip;
        setEnabled(toolstrip.getAttribute(Toolstrip.COLLAPSABLE));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // EXPANDED becomes COLLAPSED; COLLAPSED and EXPANDED_AS_POPUP both become EXPANDED,
        // matching the Expand label shown for them.
        fToolstrip.setAttribute(Toolstrip.STATE, fToolstrip.getAttribute(Toolstrip.STATE) == Toolstrip.State.EXPANDED
                ? Toolstrip.State.COLLAPSED : Toolstrip.State.EXPANDED);
    }
}
