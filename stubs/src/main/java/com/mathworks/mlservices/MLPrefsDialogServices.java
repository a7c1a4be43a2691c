/*
 * Stand-in for the host's services: the preferences dialog, opened at a node, is the engine's
 * preferences command.
 */
package com.mathworks.mlservices;

import com.mathworks.jmi.Matlab;

public final class MLPrefsDialogServices {
    private MLPrefsDialogServices() {
    }

    public static void showPrefsDialog(String node) {
        Matlab.log("preferences " + node);
    }
}
