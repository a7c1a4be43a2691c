/*
 * Stand-in for the host's shortcut editor: a new shortcut with its code is shown as the engine
 * call that makes it.
 */
package com.mathworks.mlwidgets.shortcuts;

import com.mathworks.jmi.Matlab;

import java.awt.Component;

public final class ShortcutEditor {
    private ShortcutEditor() {
    }

    public static void invoke(Component parent, String code, String category) {
        Matlab.log("new shortcut in '" + category + "': " + code.replace("\n", "\\n"));
    }
}
