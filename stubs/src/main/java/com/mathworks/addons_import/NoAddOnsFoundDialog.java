/*
 * Stand-in for the host's add-on import tool: the notice that there is nothing to import.
 */
package com.mathworks.addons_import;

import javax.swing.JOptionPane;

public final class NoAddOnsFoundDialog {
    private NoAddOnsFoundDialog() {
    }

    public static void createAndShowDialog() {
        JOptionPane.showMessageDialog(null, "No add-ons from earlier releases were found.", "Import Add-Ons",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
