/*
 * Creates the installation-folder text field and fills it without blocking the caller: the field
 * is returned disabled, a SwingWorker looks up the stored folder in the background, and done()
 * then writes the text and enables the field.
 */
package com.mathworks.addons.preference_panel;

import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.Log;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.jetbrains.annotations.NotNull;

final class InstallationFolderTextCreator {

    private InstallationFolderTextCreator() {
    }

    @NotNull
    static MJTextField create() {
        final MJTextField field = new MJTextField();
        field.setName("Installation Folder field");
        field.setEditable(true);
        // Stays disabled so the user cannot type before the background value arrives and
        // overwrites the text.
        field.setEnabled(false);
        new WorkerThatGeneratesInitialTextThenUpdateUi(field).execute();
        return field;
    }

    private static class WorkerThatGeneratesInitialTextThenUpdateUi extends SwingWorker<String, Void> {

        private final MJTextField textField;

        private WorkerThatGeneratesInitialTextThenUpdateUi(final MJTextField textField) {
            this.textField = textField;
        }

        @Override
        protected String doInBackground() throws Exception {
            return InstallationFolderUtils.getInstallationFolder().toString();
        }

        @Override
        protected void done() {
            // If the lookup fails the field is left empty, which InstallationFolderPanel reads as
            // the default installation folder.
            String path = "";
            try {
                path = get();
            } catch (InterruptedException | ExecutionException e) {
                Log.logException(e);
            }
            textField.setText(path);
            textField.setEnabled(true);
        }
    }
}
