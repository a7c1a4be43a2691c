/*
 * Turns both kinds of prompt into a call to ask. ask reads the password from a Swing dialog when
 * graphical, and otherwise from the console or standard input. The answer is wrapped as a current
 * token or as new credentials, and every way of getting no answer ends in
 * UnauthorisedUserException.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Asks the administrator for the password: in a dialog over the parent given when graphical,
 * else on the console. A cancelled or unanswered prompt refuses the user.
 */
public class AdminCredentialConsumerFactory implements CredentialConsumerFactory {

    private final boolean fGraphical;
    private final Component fParent;

    public AdminCredentialConsumerFactory(final boolean graphical, final Component parent) {
        fGraphical = graphical;
        fParent = parent;
    }

    @Override
    public CurrentTokenReturn getCurrentToken(final UserIdentity user, final Throwable problem)
        throws AuthorisationFailedException {
        return new CurrentTokenReturn(new AuthenticationToken(user, new Erasable<char[]>(
            ask(user, (problem == null ? "" : problem.getMessage() + "\n") + "Password for " + user + ": "))), false);
    }

    @Override
    public NewPasswordReturn getNewPassword(final UserIdentity user) throws AuthorisationFailedException {
        return new NewPasswordReturn(new PlainCredentials(user, new Erasable<char[]>(ask(user, "New password for " + user + ": "))), false);
    }

    private char[] ask(final UserIdentity user, final String prompt) throws AuthorisationFailedException {
        if (fGraphical) {
            // 20 is the field's width in columns.
            final JPasswordField field = new JPasswordField(20);
            if (JOptionPane.showConfirmDialog(fParent, new Object[] {prompt, field}, "Administrator password",
                                              JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                return field.getPassword();
            }
            throw new com.mathworks.toolbox.distcomp.auth.UnauthorisedUserException(user);
        }
        if (System.console() != null) {
            // The "%s" format prints the prompt as it is, so a % in a message or user name is not
            // read as a format code; readPassword does not echo the input.
            final char[] password = System.console().readPassword("%s", prompt);
            // Null means the console reached the end of its input.
            if (password != null) {
                return password;
            }
        } else {
            // With no console, for example when input is redirected, the line is read from
            // System.in in the default charset.
            System.out.print(prompt);
            try {
                final String line = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset())).readLine();
                // Null means standard input has ended.
                if (line != null) {
                    return line.toCharArray();
                }
            } catch (IOException e) {
                throw new com.mathworks.toolbox.distcomp.auth.UnauthorisedUserException(user);
            }
        }
        throw new com.mathworks.toolbox.distcomp.auth.UnauthorisedUserException(user);
    }
}
