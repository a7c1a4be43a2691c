/*
 * Stand-in for the host's add-on import tool: its dialog. It is only shown when legacy add-on files
 * exist, which they never do here.
 */
package com.mathworks.addons_import;

import javax.swing.JOptionPane;

public final class ImportDialog {
    private ImportDialog() {
    }

    public static void createAndShowDialog() {
        JOptionPane.showMessageDialog(null, ImportUtils.getLegacyAddOnsFiles(), "Import Add-Ons", JOptionPane.PLAIN_MESSAGE);
    }
}
