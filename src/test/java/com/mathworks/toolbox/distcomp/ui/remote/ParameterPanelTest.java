/*
 * Builds a credential panel for the SSH parameter set on the event thread. It types a user name,
 * checks that validation fails while the password is empty, then types a password and checks that
 * the parameters pass and carry the user name.
 */
package com.mathworks.toolbox.distcomp.ui.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mathworks.NamedComponents;
import com.mathworks.toolbox.distcomp.remote.Credential;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.PasswordCredentialDescription;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.SshParameter;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ParameterPanelTest {
    @Test
    public void theSshCredentialsTypedAreTheParametersGivenBack() throws Exception {
        // All construction and reads happen inside invokeAndWait, so Swing is touched only on the
        // event thread while the test thread waits.
        SwingUtilities.invokeAndWait(() -> {
            final ParameterPanel panel = new ParameterPanel(SshParameter.SSH_PARAMETER_SET);
            // The credential combo box offers two credential kinds for this parameter set.
            assertEquals(2, ((JComboBox<?>) NamedComponents.named(panel, "ParameterPanel.CredentialParameterCombobox")).getItemCount());
            ((JTextField) NamedComponents.named(panel, "PasswordCredentialUI.UsernameTextField")).setText("alice");
            // The map is taken before any password is typed, so checking it must fail.
            final ParameterMap typed = panel.getParameterMap();
            try {
                typed.checkParameters(SshParameter.SSH_PARAMETER_SET);
                fail("no password was typed");
            } catch (Exception expected) {
                // The message is the message ID followed by the name of the missing parameter.
                assertEquals("parallel:remote:PasswordEmpty: PASSWORD", expected.getMessage());
            }
            ((JTextField) NamedComponents.named(panel, "PasswordCredentialUI.PasswordTextField")).setText("s3cret");
            // The map is read again after the password is typed, so the typed text is included.
            final ParameterMap parameters = panel.getParameterMap();
            try {
                parameters.checkParameters(SshParameter.SSH_PARAMETER_SET);
            } catch (Exception e) {
                // A checked exception cannot leave the Runnable, so any failure is rethrown as an
                // AssertionError to fail the test.
                throw new AssertionError(e);
            }
            final Credential credential = parameters.get(SshParameter.SSH_CREDENTIAL);
            assertEquals("alice", credential.getParameterMap().get(PasswordCredentialDescription.USERNAME));
        });
    }
}
