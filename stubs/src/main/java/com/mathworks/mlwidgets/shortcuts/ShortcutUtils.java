/*
 * Stand-in for the host's shortcuts: the toolbar category new shortcuts go to.
 */
package com.mathworks.mlwidgets.shortcuts;

public final class ShortcutUtils {
    private ShortcutUtils() {
    }

    public static String getDefaultToolbarCategoryName() {
        return "Toolbar Shortcuts";
    }
}
