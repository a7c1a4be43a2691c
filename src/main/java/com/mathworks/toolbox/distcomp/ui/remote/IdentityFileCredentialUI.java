/*
 * Collects a user name, an identity file path and an optional passphrase in three rows, and turns
 * them into a credential from IdentityFileCredentialDescription. An edit to any field goes through
 * a private setter, whether it comes from typing, from pressing Enter or from a
 * ClickAwayFocusListener callback. That setter stores the value and fires
 * CREDENTIAL_CHANGED_PROPERTY, which ParameterPanel listens for. The user name and identity file
 * are also written to static fields, so a later instance in the same JVM starts with the last
 * values entered; the passphrase is kept only per instance. getCredential reads the stored values,
 * not the text fields.
 */
package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.AdjacentButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.IdentityFileCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * User interface component to allow configuration of a IdentityFileCredentialDescription
 */
class IdentityFileCredentialUI extends AbstractCredentialUI {

    /**
     * The UI displays user name field
     */
    private MJTextField fUsernameTextField;

    /**
     * The UI displays the identity file field
     */
    private MJTextField fIdentityFileTextField;

    /**
     * The UI displays the passphrase field
     */
    private JPasswordField fPassPhraseTextField;

    /**
     * The UI displays a button for invoking the file selection dialog
     */
    private JButton fBrowseIdentityFileButton;

    /**
     * Shared by all instances: setUsername writes it, and getLastUsedUserName seeds it with
     * DEFAULT_USERNAME the first time it is read while still null.
     */
    private static String sLastUsedUserName;

    private static final String DEFAULT_USERNAME = "root";

    /**
     * Shared by all instances like sLastUsedUserName; it starts as an empty path until a value is
     * stored.
     */
    private static String sLastUsedIdentityFile;

    /**
     * Null until getUsername first runs, which happens when the constructor fills the text field.
     */
    private String fUsername;

    private String fIdentityFile;

    /**
     * Null until first read; each passphrase commit replaces it with a new Password holding the
     * field's current characters.
     */
    private Password fPassPhrase;

    /**
     * Kept in a field so setIdentityFile can detach it while it rewrites the text with a path from
     * the file chooser.
     */
    private final DocumentListener fIdentityFileDocumentListener;

    IdentityFileCredentialUI() {

        MJLabel usernameLabel = new MJLabel(sRes.getString("remote.identityfilecredential.username.label"));
        // The text is set before any listener is attached, so filling in the remembered name
        // neither calls setUsername nor fires an event.
        fUsernameTextField = new MJTextField(getUsername());
        // The Enter and focus handlers usually repeat a value the document listener has already
        // stored; Component.firePropertyChange sends nothing when the old and new strings are
        // equal, so they add no duplicate event.
        fUsernameTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setUsername(fUsernameTextField.getText());
            }
        });
        fUsernameTextField.addFocusListener(new ClickAwayFocusListener(fUsernameTextField, new Runnable() {
            public void run() {
                setUsername(fUsernameTextField.getText());
            }
        }));
        // Commits on every insertion or removal, so the stored name follows each keystroke;
        // changedUpdate stays empty because it reports attribute changes, not text edits.
        fUsernameTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent event) {
            }

            public void insertUpdate(DocumentEvent event) {
                setUsername(fUsernameTextField.getText());
            }

            public void removeUpdate(DocumentEvent event) {
                setUsername(fUsernameTextField.getText());
            }
        });

        MJLabel identityFileLabel = new MJLabel(sRes.getString("remote.identityfilecredential.identityfile.label"));
        fIdentityFileTextField = new MJTextField(getIdentityFile());
        fIdentityFileTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setIdentityFile(fIdentityFileTextField.getText());
            }
        });

        // Unlike the user name listener, this one is stored and attached separately so
        // setIdentityFile can remove it and add it back.
        fIdentityFileDocumentListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent event) {
            }

            public void insertUpdate(DocumentEvent event) {
                setIdentityFile(fIdentityFileTextField.getText());
            }

            public void removeUpdate(DocumentEvent event) {
                setIdentityFile(fIdentityFileTextField.getText());
            }
        };
        fIdentityFileTextField.getDocument().addDocumentListener(fIdentityFileDocumentListener);

        fIdentityFileTextField.addFocusListener(new ClickAwayFocusListener(fIdentityFileTextField, new Runnable() {
            public void run() {
                setIdentityFile(fIdentityFileTextField.getText());
            }
        }));

        // The button sits beside the identity file field and opens the file chooser of
        // BrowseButtonActionListener.
        fBrowseIdentityFileButton = new AdjacentButton("...", fIdentityFileTextField);
        fBrowseIdentityFileButton.addActionListener(new BrowseButtonActionListener());

        MJLabel passPhraseLabel = new MJLabel(sRes.getString("remote.identityfilecredential.passphrase.label"));
        // Starts empty and is never prefilled, because the passphrase is not remembered across
        // instances.
        fPassPhraseTextField = new JPasswordField();
        fPassPhraseTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Each commit wraps a fresh copy of the field's characters, since
                // JPasswordField.getPassword returns a new array on every call.
                setPassphrase(new Password(fPassPhraseTextField.getPassword()));
            }
        });

        fPassPhraseTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent event) {
            }

            public void insertUpdate(DocumentEvent event) {
                setPassphrase(new Password(fPassPhraseTextField.getPassword()));
            }

            public void removeUpdate(DocumentEvent event) {
                setPassphrase(new Password(fPassPhraseTextField.getPassword()));
            }
        });

        fPassPhraseTextField.addFocusListener(new ClickAwayFocusListener(fPassPhraseTextField, new Runnable() {
            public void run() {
                setPassphrase(new Password(fPassPhraseTextField.getPassword()));
            }
        }));

        addLine(new JComponent[][]{{usernameLabel, fUsernameTextField}});
        addLine(new JComponent[][]{{identityFileLabel, fIdentityFileTextField, fBrowseIdentityFileButton}}, 0, 1);
        addLine(new JComponent[][]{{passPhraseLabel, fPassPhraseTextField}});

        // Fixed component names let these controls be found by Component.getName.
        fUsernameTextField.setName("IdentityFileCredentialUI.UsernameTextField");
        fIdentityFileTextField.setName("IdentityFileCredentialUI.IdentityFileTextField");
        fBrowseIdentityFileButton.setName("IdentityFileCredentialUI.BrowseButton");
        fPassPhraseTextField.setName("IdentityFileCredentialUI.PassphraseTextField");
    }

    Credential getCredential() {
        // Builds a new map on each call from the stored values; the identity file string becomes a
        // File exactly as given, relative or absolute.
        ParameterMap map = new ParameterMap();
        map.put(IdentityFileCredentialDescription.USERNAME, getUsername());
        map.put(IdentityFileCredentialDescription.IDENTITY_FILE, new File(getIdentityFile()));
        // The passphrase entry is left out entirely when no characters were entered, so an empty
        // field means no passphrase parameter at all.
        if (getPassphrase().getPassword().length != 0) {
            map.put(IdentityFileCredentialDescription.PASSPHRASE, getPassphrase());
        }
        return IdentityFileCredentialDescription.INSTANCE.create(map);
    }

    String getLabel() {
        return sRes.getString("remote.identityfilecredential.usernameidentityfile.label");
    }

    /**
     * @return The user name provided by the user
     */
    private String getUsername() {
        // Falls back lazily to the last name any instance stored, or to DEFAULT_USERNAME, so the
        // field never starts null.
        if (fUsername == null) {
            fUsername = getLastUsedUserName();
        }
        return fUsername;
    }

    private void setUsername(String newUserName) {
        String oldUsername = fUsername;
        fUsername = newUserName;
        // Also updates the shared value, so the next IdentityFileCredentialUI opens with this
        // name.
        sLastUsedUserName = newUserName;
        firePropertyChange(CREDENTIAL_CHANGED_PROPERTY, oldUsername, fUsername);
    }

    /**
     * @return The identity file path provided by the user
     */
    private String getIdentityFile() {
        if (fIdentityFile == null) {
            fIdentityFile = getLastUsedIdentityFile();
        }
        return fIdentityFile;
    }

    private void setIdentityFile(String newIdentityFile) {
        String oldIdentityFile = fIdentityFile;
        fIdentityFile = newIdentityFile;
        sLastUsedIdentityFile = newIdentityFile;
        // Only the file chooser passes a path that can differ from the field text. The document,
        // Enter and focus callers pass the text itself, so the field is not rewritten from inside
        // a document notification, which Swing rejects.
        if (!fIdentityFileTextField.getText().equals(fIdentityFile)) {
            // Detaching first stops the remove and insert events from setText from calling back
            // into this method. Those calls would first store an empty path in both fields and
            // fire extra events before the chosen path arrived.
            fIdentityFileTextField.getDocument().removeDocumentListener(fIdentityFileDocumentListener);
            fIdentityFileTextField.setText(fIdentityFile);
            fIdentityFileTextField.getDocument().addDocumentListener(fIdentityFileDocumentListener);
        }
        firePropertyChange(CREDENTIAL_CHANGED_PROPERTY, oldIdentityFile, fIdentityFile);
    }

    /**
     * @return The passphrase provided by the user.
     */
    private Password getPassphrase() {
        if (fPassPhrase == null) {
            // An untouched field counts as an empty passphrase, which getCredential then leaves
            // out of the map.
            fPassPhrase = new Password("");
        }
        return fPassPhrase;
    }

    private void setPassphrase(Password newPassPhrase) {
        Password oldPassPhrase = fPassPhrase;
        // Not copied to a static field, so every new instance starts with no passphrase.
        fPassPhrase = newPassPhrase;
        firePropertyChange(CREDENTIAL_CHANGED_PROPERTY, oldPassPhrase, fPassPhrase);
    }

    /**
     * @return last used user name stored in memory. If there is no name
     * stored in memory then the default user name is returned.
     */
    private static String getLastUsedUserName() {
        if (sLastUsedUserName == null) {
            // Writes the default back to the static field, so later reads skip this branch.
            sLastUsedUserName = DEFAULT_USERNAME;
        }
        return sLastUsedUserName;
    }

    /**
     * @return Last used Identity file stored in memory
     */
    private static String getLastUsedIdentityFile() {
        if (sLastUsedIdentityFile == null) {
            sLastUsedIdentityFile = "";
        }
        return sLastUsedIdentityFile;
    }

    /**
     * On each click, opens a file chooser and copies the absolute path of an approved selection
     * into the identity file through setIdentityFile.
     */
    private class BrowseButtonActionListener implements ActionListener {

        private MJFileChooserPerPlatform iFileChooser;

        public void actionPerformed(ActionEvent event) {

            // The chooser is created once per listener and reused on later clicks, with its title
            // set only at creation.
            if (iFileChooser == null) {
                iFileChooser = new MJFileChooserPerPlatform();
                iFileChooser.setDialogTitle(sRes.getString("remote.identityfilecredential.identityfilebrowse.title"));
            }
            // The state and the selected file are read right after this call returns.
            iFileChooser.showOpenDialog(fBrowseIdentityFileButton);
            // State 0 means the dialog was approved
            if ((iFileChooser.getState() == 0) &&
                (iFileChooser.getSelectedFile() != null)) {
                //User has selected an identity file
                setIdentityFile(iFileChooser.getSelectedFile().getAbsolutePath());
            }
        }
    }
}
