/*
 * Builds a two-row username and password panel whose fields copy every edit into this object's
 * username and password and announce each change under CREDENTIAL_CHANGED_PROPERTY. getCredential
 * then packs the current values into a parameter map and asks PasswordCredentialDescription to
 * build the credential. The last username typed is kept in a static field shared by all instances,
 * so a new panel starts with it, or with "root" if none has been set. Values read before any edit
 * fall back to that remembered name and to an empty password.
 */
package com.mathworks.toolbox.distcomp.ui.remote;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.Password;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Credential UI for a username and password.
 */
class PasswordCredentialUI extends AbstractCredentialUI {

    private MJTextField fUsernameTextField;
    private JPasswordField fPasswordTextField;
    /**
     * Shared by every instance and written on each username edit, so the panel edited most
     * recently decides what the next panel shows.
     */
    private static String sLastUsedUserName;
    private static final String DEFAULT_USERNAME = "root";

    private String fUsername;
    private Password fPassword;

    PasswordCredentialUI() {
        final MJLabel userNameLabel = new MJLabel(sRes.getString("remote.passwordcredential.username.label"));
        // The field starts with the remembered name while fUsername stays null; getUsername falls
        // back to the same name, so the credential matches what is shown.
        fUsernameTextField = new MJTextField(getLastUsedUserName());
        fUsernameTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aActionEvent) {
                // Pressing Enter commits the text again, though the document listener below has
                // already done so on each keystroke.
                setUsername(fUsernameTextField.getText());
            }
        });
        // Insert and remove events cover every text change, so the username follows each
        // keystroke; changedUpdate reports only attribute changes and is ignored.
        fUsernameTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent aDocumentEvent) {
                setUsername(fUsernameTextField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent aDocumentEvent) {
                setUsername(fUsernameTextField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent aDocumentEvent) {}
        });
        // ClickAwayFocusListener is handed a Runnable that reads the field and commits it the same
        // way as the other listeners.
        fUsernameTextField.addFocusListener(new ClickAwayFocusListener(fUsernameTextField, new Runnable() {
            @Override public void run() { setUsername(fUsernameTextField.getText()); }
        }));

        final MJLabel passwordLabel = new MJLabel(sRes.getString("remote.passwordcredential.password.label"));
        fPasswordTextField = new JPasswordField();
        fPasswordTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aActionEvent) {
                // Each event wraps the field's current characters in a new Password object.
                setPassword(new Password(fPasswordTextField.getPassword()));
            }
        });
        fPasswordTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent aDocumentEvent) {
                setPassword(new Password(fPasswordTextField.getPassword()));
            }

            @Override
            public void removeUpdate(DocumentEvent aDocumentEvent) {
                setPassword(new Password(fPasswordTextField.getPassword()));
            }

            @Override
            public void changedUpdate(DocumentEvent aDocumentEvent) {}
        });
        fPasswordTextField.addFocusListener(new ClickAwayFocusListener(fPasswordTextField, new Runnable() {
            @Override public void run() { setPassword(new Password(fPasswordTextField.getPassword())); }
        }));

        // Each addLine call adds one row holding a label and its field.
        addLine(new JComponent[][]{{userNameLabel, fUsernameTextField}});
        addLine(new JComponent[][]{{passwordLabel, fPasswordTextField}});

        // Fixed component names let the fields be found by name.
        fUsernameTextField.setName("PasswordCredentialUI.UsernameTextField");
        fPasswordTextField.setName("PasswordCredentialUI.PasswordTextField");
    }

    /**
     * Sets the shared name to "root" on its first call; after that, only setUsername changes it.
     */
    private static String getLastUsedUserName() {
        // return root as default value
        if (sLastUsedUserName == null) {
            sLastUsedUserName = DEFAULT_USERNAME;
        }
        return sLastUsedUserName;
    }

    @Override
    Credential getCredential() {
        final ParameterMap parameters = new ParameterMap();
        parameters.put(PasswordCredentialDescription.USERNAME, getUsername());
        parameters.put(PasswordCredentialDescription.PASSWORD, getPassword());

        return PasswordCredentialDescription.INSTANCE.create(parameters);
    }

    @Override
    String getLabel() {
        return sRes.getString("remote.passwordcredential.usernamepassword.label");
    }

    private String getUsername() {
        if (fUsername == null) {
            fUsername = getLastUsedUserName();
        }
        return fUsername;
    }

    /**
     * Updates both the instance and the shared name, then fires with the old value, which is null
     * on the first edit.
     */
    private void setUsername(String aUsername) {
        final String oldUsername = fUsername;
        fUsername = aUsername;
        sLastUsedUserName = aUsername;
        firePropertyChange(CREDENTIAL_CHANGED_PROPERTY, oldUsername, fUsername);
    }

    private Password getPassword() {
        if (fPassword == null) {
            // Created once and cached, so repeated reads before any edit return the same empty
            // password.
            fPassword = new Password("");
        }
        return fPassword;
    }

    /**
     * Unlike the username, the password has no static copy, so a new panel does not carry it over.
     */
    private void setPassword(Password aPassword) {
        final Password oldPassword = fPassword;
        fPassword = aPassword;
        firePropertyChange(CREDENTIAL_CHANGED_PROPERTY, oldPassword, fPassword);
    }
}
