/*
 * Keeps a fixed list of tabs and moves them between toolstrip models as the parent changes:
 * setParent removes every tab from the old parent's model before adding them all to the new one.
 */
package com.mathworks.toolstrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs that are added to a toolstrip when the group is given a parent and removed when it loses it.
 */
public class DefaultToolstripTabGroup implements ToolstripTabGroup {
    private final List<ToolstripTab> fTabs;
    private Toolstrip fParent;

    public DefaultToolstripTabGroup(List<ToolstripTab> tabs) {
        // Copies the list, so later changes to the caller's list do not change the group.
        fTabs = new ArrayList<ToolstripTab>(tabs);
    }


    public Toolstrip getParent() {
        return fParent;
    }

    public void setParent(Toolstrip parent) {
        if (fParent != null) {
            for (ToolstripTab tab : fTabs) {
                fParent.getModel().remove(tab);
            }
        }
        // A null parent only removes the tabs, leaving the group detached.
        fParent = parent;
        if (parent != null) {
            for (ToolstripTab tab : fTabs) {
                parent.getModel().add(tab);
            }
        }
    }
}
