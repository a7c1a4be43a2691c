/*
 * Builds the Swing section of the Add-Ons preferences that shows, edits and checks the add-on
 * installation folder. The constructor adds an explanation, a text field and a Browse button in
 * that order, because the button needs the field to exist. The field starts disabled and is filled
 * in the background by InstallationFolderTextCreator. The folder chooser and getInstallationFolder
 * both read the same field, and an empty field means the default installation folder.
 * isTextFieldContentValid is called before the value is committed; it shows an error dialog for
 * the first failed check and may create the folder on disk.
 */
package com.mathworks.addons.preference_panel;

import com.mathworks.appmanagement.InstallationFolderUtils;
import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.settings.SettingException;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

/**
 * Holds one mutable piece of state, the field, which every later method reads; the panel itself is
 * laid out once in the constructor.
 */
final class InstallationFolderPanel extends MJPanel {

    /**
     * Used both as the BorderLayout gaps between regions and as the inner padding on all four
     * sides.
     */
    private static final int MARGIN_IN_PIXELS = 5;
    /**
     * Supplies every user-visible string in this panel, including the title, the explanation, the
     * button label and all error messages.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.addons.resources.RES_Addons");

    // initialized by private constructor through call to addField()
    private MJTextField field;

    @NotNull
    static InstallationFolderPanel getInstance() throws InterruptedException, SettingException, ExecutionException, IOException {
        return new InstallationFolderPanel();
    }

    /**
     * The order of calls matters: addBrowseButton passes field to AdjacentButton, so addField must
     * run first or the button would get null.
     */
    private InstallationFolderPanel() throws InterruptedException, ExecutionException, SettingException, IOException {
        setName("Installation Folder section");
        setLayout();
        setTitleAndBorder();
        addExplanation();
        addField();
        addBrowseButton();
    }

    private void setLayout() {
        final BorderLayout borderLayout = new BorderLayout();
        borderLayout.setVgap(MARGIN_IN_PIXELS);
        borderLayout.setHgap(MARGIN_IN_PIXELS);
        setLayout(borderLayout);
    }

    private void setTitleAndBorder() {
        // The titled border is the outer part of the compound border and the empty border pads
        // inside it, so the contents sit MARGIN_IN_PIXELS away from the title line.
        final Border emptyBorder = BorderFactory.createEmptyBorder(MARGIN_IN_PIXELS, MARGIN_IN_PIXELS, MARGIN_IN_PIXELS, MARGIN_IN_PIXELS);
        final Border title = BorderFactory.createTitledBorder(BUNDLE.getString("PreferencePanel.InstallationFolder"));
        setBorder(BorderFactory.createCompoundBorder(title, emptyBorder));
    }

    private void addExplanation() {
        final MJTextArea textArea = new MJTextArea();
        textArea.setName("Installation Folder explanation");
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        // Giving the read-only text area the panel's background makes the wrapped explanation look
        // like a label rather than an input box.
        textArea.setBackground(getBackground());
        textArea.setEditable(false);
        textArea.setText(BUNDLE.getString("PreferencePanel.InstallationFolderExplanation"));
        add(textArea, BorderLayout.NORTH);
    }

    /**
     * The declared checked exceptions pass through from the constructor chain, although
     * InstallationFolderTextCreator.create itself declares none.
     */
    private void addField() throws InterruptedException, ExecutionException, SettingException, IOException {
        field = InstallationFolderTextCreator.create();
        add(field, BorderLayout.CENTER);
    }

    private void addBrowseButton() {
        AdjacentButton adjacentButton = new AdjacentButton(BUNDLE.getString("PreferencePanel.Browse"), field);
        adjacentButton.setName("Browse button");
        adjacentButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent event) {
                        createAndShowFolderChooser();
                    }
                }
        );
        add(adjacentButton, BorderLayout.EAST);
    }

    /**
     * Opens a directory-only chooser at the nearest existing folder of the current value and
     * copies an approved selection into the field; it does not validate or store the selection.
     */
    private void createAndShowFolderChooser() {
        final MJFileChooserPerPlatform folderChooser = new MJFileChooserPerPlatform();
        folderChooser.setDialogTitle(BUNDLE.getString("PreferencePanel.BrowseDialogTitle"));
        // 1: directories only
        folderChooser.setFileSelectionMode(1);

        Path currentDirectory = null;
        try {
            // Any failure while resolving the start folder is only logged, and the chooser then
            // opens at its own default directory.
            currentDirectory = getFirstAncestorThatExists(getInstallationFolder());
        } catch (Exception e) {
            Log.logException(e);
        }
        if (currentDirectory != null) {
            folderChooser.setCurrentDirectory(currentDirectory.toFile());
        }

        folderChooser.showOpenDialog(this);

        // 0: the user approved a selection
        if (folderChooser.getState() == 0) {
            // The field is changed only when the pick differs from the current value, so choosing
            // the same folder again leaves the text exactly as typed.
            final Path selectedFolder = folderChooser.getSelectedFile().toPath();
            try {
                if (!selectedFolder.equals(getInstallationFolder())) {
                    field.setText(selectedFolder.toAbsolutePath().toString());
                    revalidate();
                }
            } catch (Exception e) {
                Log.logException(e);
            }

        }
    }

    /**
     * Walks up the parents until one is an existing directory, for example /a/b/c with only /a
     * present returns /a; it returns null if no ancestor exists, including relative paths whose
     * first component is missing.
     */
    private static Path getFirstAncestorThatExists(final Path path) {
        Path ancestor;
        for (ancestor = path; ancestor != null; ancestor = ancestor.getParent()) {
            if (Files.isDirectory(ancestor)) {
                break;
            }
        }
        return ancestor;
    }

    /**
     * Treats blank or whitespace-only text as a request for the default folder, so a cleared field
     * and a field whose background load failed both resolve to the default.
     */
    @NotNull
    Path getInstallationFolder() throws Exception {
        final String trimmedText = field.getText().trim();
        if (trimmedText.isEmpty()) {
            return InstallationFolderUtils.getDefaultInstallationFolder();
        }
        return Paths.get(trimmedText);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one error dialog and
     * returning false.
     */
    boolean isTextFieldContentValid() {
        final String trimmedText = field.getText().trim();

        // if text field is empty, it's valid. will set to default value if it's empty.
        if (trimmedText.isEmpty()) {
            return true;
        }
        // Dialogs are parented to the enclosing container so they appear over the preference
        // dialog rather than this section.
        final Container ancestor = getParent();
        if (!new File(trimmedText).isAbsolute()) {
            MJOptionPane.showMessageDialog(
                    ancestor,
                    BUNDLE.getString("PreferencePanel.GenericError"),
                    BUNDLE.getString("PreferencePanel.ErrorDialogTitle"),
                    MJOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        final String bannedCharsForUnixAfterR2012b = "+@'!*?;|><";
        // matches() requires the whole text to consist of allowed characters, so for example
        // "/home/u/a+b" fails because of the plus sign.
        boolean containsInvalidChars = !trimmedText.matches("([^" + bannedCharsForUnixAfterR2012b + "])+");
        if (containsInvalidChars) {
            MJOptionPane.showMessageDialog(
                    ancestor,
                    MessageFormat.format(BUNDLE.getString("PreferencePanel.ContainsInvalidCharacters"), bannedCharsForUnixAfterR2012b),
                    BUNDLE.getString("PreferencePanel.ErrorDialogTitle"),
                    MJOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        final Path path;
        try {
            // Reached only for absolute text without banned characters, yet the platform can still
            // reject the string, so parsing is guarded separately.
            path = Paths.get(trimmedText);
        } catch (InvalidPathException e) {
            MJOptionPane.showMessageDialog(
                    ancestor,
                    BUNDLE.getString("PreferencePanel.GenericError"),
                    BUNDLE.getString("PreferencePanel.ErrorDialogTitle"),
                    MJOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        // a root folder has no file name
        final Path fileNamePath = path.getFileName();
        // Compared case-insensitively on the last name only, so both "/x/private" and "/x/Private"
        // are refused while "/private/x" passes.
        if (fileNamePath != null && fileNamePath.toString().equalsIgnoreCase("private")) {
            MJOptionPane.showMessageDialog(
                    ancestor,
                    BUNDLE.getString("PreferencePanel.PrivateFolderError"),
                    BUNDLE.getString("PreferencePanel.ErrorDialogTitle"),
                    MJOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        // A path that exists but is a regular file is refused before the writability check, so
        // that check only ever sees folders.
        if (Files.exists(path) && !Files.isDirectory(path)) {
            MJOptionPane.showMessageDialog(
                    ancestor,
                    BUNDLE.getString("PreferencePanel.MustBeFolder"),
                    BUNDLE.getString("PreferencePanel.ErrorDialogTitle"),
                    MJOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        // check if directory is writable
        if (Files.exists(path) && !Files.isWritable(path)) {
            MJOptionPane.showMessageDialog(
                    ancestor,
                    BUNDLE.getString("PreferencePanel.MustBeWritable"),
                    BUNDLE.getString("PreferencePanel.ErrorDialogTitle"),
                    MJOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        // create the folder if it doesn't exist yet
        if (!Files.exists(path)) {
            try {
                // Creates any missing parents too, so validation has a lasting side effect on disk
                // even if the user later cancels the preference dialog.
                Files.createDirectories(path);
            } catch (IOException e) {
                MJOptionPane.showMessageDialog(
                        ancestor,
                        BUNDLE.getString("PreferencePanel.UnableToFindOrCreateFolder"),
                        BUNDLE.getString("PreferencePanel.ErrorDialogTitle"),
                        MJOptionPane.ERROR_MESSAGE
                );
                return false;
            }
        }

        // Reached only when the path is an existing writable folder or was just created.
        return true;
    }
}
