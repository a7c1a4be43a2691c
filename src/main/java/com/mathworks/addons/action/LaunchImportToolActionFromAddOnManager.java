/*
 * Opens the legacy add-on import dialog from the add-on manager. When no legacy add-on files are
 * found, it opens a dialog saying there are none instead.
 */
package com.mathworks.addons.action;

import com.mathworks.addons_import.ImportDialog;
import com.mathworks.addons_import.ImportUtils;
import com.mathworks.addons_import.NoAddOnsFoundDialog;

final class LaunchImportToolActionFromAddOnManager implements Action {
    LaunchImportToolActionFromAddOnManager() {
    }

    public void perform() throws Exception {
        if (ImportUtils.getLegacyAddOnsFiles().isEmpty()) {
            NoAddOnsFoundDialog.createAndShowDialog();
        } else {
            ImportDialog.createAndShowDialog();
        }

    }
}
