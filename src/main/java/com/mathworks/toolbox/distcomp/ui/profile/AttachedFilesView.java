/*
 * A string-vector editor for attached files that adds an Add button below its text area. The
 * button opens a chooser that accepts several files and folders at once, turns the choices into
 * absolute paths and appends them one per line to the text area, adding a separating newline first
 * when the existing text does not end with one.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.widget.StringVectorView;
import com.mathworks.util.StringUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

public final class AttachedFilesView extends StringVectorView {
    private static final ResourceBundle sRes
        = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");//$NON-NLS-1$
    private static final String NEW_LINE_STRING = "\n";//$NON-NLS-1$
    
    public AttachedFilesView(Property property) {
        super(property, "AttachedFilesView");//$NON-NLS-1$

        final JComponent addButton = createAddButton();
        // The null first cell leaves the leading column empty, so the button sits in the second
        // column of the new row.
        addLine(new JComponent[][] {{null, addButton}}, 0, 0);
    }
    
    private JComponent createAddButton() {
        final MJButton button = new MJButton(new MJAbstractAction(sRes.getString("AttachedFilesView.AddButton")) {//$NON-NLS-1$
            public void actionPerformed(ActionEvent actionEvent) {
                final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
                // Folders can be chosen as well as files, and several at once, so one dialog can
                // attach many entries.
                fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                fileChooser.setMultiSelectionEnabled(true);
                fileChooser.setDialogTitle(sRes.getString("AttachedFilesView.Dialog.Title"));//$NON-NLS-1$
                final int dialogResult = fileChooser.showOpenDialog(AttachedFilesView.this);

                File[] selectedFiles = fileChooser.getSelectedFiles();
                // Nothing is added unless the user approved the dialog and the chooser returned an
                // array of selections.
                if (dialogResult == JFileChooser.APPROVE_OPTION && selectedFiles != null) {
                    String[] selectedFileAbsPaths = new String[selectedFiles.length];
                    for (int fileIdx = 0; fileIdx < selectedFiles.length; fileIdx++) {
                        selectedFileAbsPaths[fileIdx] = selectedFiles[fileIdx].getAbsolutePath();
                    }

                    String addedValues = StringUtils.arrayToString(selectedFileAbsPaths, NEW_LINE_STRING);
                    // For example, choosing one path p appends p followed by a newline, while
                    // choosing a and b appends a, a newline, and b, with no trailing newline.
                    if (selectedFileAbsPaths.length == 1) { // A trailing new line is added only when a single path is added
                        addedValues += NEW_LINE_STRING;
                    }

                    // If the existing text does not end with a new line, add a new line char
                    if (!(getStringVectorTextArea().getText().isEmpty())
                     && (!getStringVectorTextArea().getText().endsWith(NEW_LINE_STRING))) {
                        // Prepending keeps the first new path on its own line: existing text x
                        // becomes x, a newline, then the new paths; empty text gets no leading
                        // newline.
                        addedValues = NEW_LINE_STRING + addedValues;
                    }

                    getStringVectorTextArea().append(addedValues);
                }
            }
        });

        button.setName("AddButton");//$NON-NLS-1$
        return button;
    }
}
