/*
 * Stand-in for the host's desktop: the tags by which a tool's actions take the place of the
 * desktop's own menu items of the same kind; the tag is kept on the action.
 */
package com.mathworks.widgets.desk;

import javax.swing.Action;

public enum DTMenuMergeTag {
    UNDO, DELETE;

    public static final String KEY = "DTMenuMergeTag";

    public void setTag(Action action) {
        action.putValue(KEY, this);
    }
}
