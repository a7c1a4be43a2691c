package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * The administrator's password given beforehand (by a script): it answers every prompt.
 */
public class AutomatedAdminConsumerFactory implements CredentialConsumerFactory {

    private final char[] fPassword;

    public AutomatedAdminConsumerFactory(final char[] password) {
        fPassword = password;
    }

    @Override
    public CurrentTokenReturn getCurrentToken(final UserIdentity user, final Throwable problem) {
        return new CurrentTokenReturn(new AuthenticationToken(user, new Erasable<char[]>(fPassword.clone())), false);
    }

    @Override
    public NewPasswordReturn getNewPassword(final UserIdentity user) {
        return new NewPasswordReturn(new PlainCredentials(user, new Erasable<char[]>(fPassword.clone())), false);
    }
}
