/*
 * Holds a user's answer to a new-password prompt: the plain credentials and the remember choice.
 * It makes authentication tokens from those credentials on demand, and ChangePasswordReturn adds
 * the old token.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;

/**
 * A user's answer to a new password prompt: the new credentials, the token made from them and
 * whether to remember it.
 */
public class NewPasswordReturn {

    private final PlainCredentials fNewCredentials;
    private final boolean fRememberChoice;

    public NewPasswordReturn(final PlainCredentials newCredentials, final boolean rememberChoice) {
        fNewCredentials = newCredentials;
        fRememberChoice = rememberChoice;
    }

    public PlainCredentials getNewCredentials() {
        return fNewCredentials;
    }

    /** @return a token with a copy of the new password, which outlives the erased credentials */
    public AuthenticationToken getNewToken() {
        // Each call builds a fresh token whose password array is a clone, so erasing either the
        // credentials or a returned token leaves the other intact.
        return new AuthenticationToken(fNewCredentials.getUserIdentity(),
                                       new Erasable<char[]>(fNewCredentials.getPassword().get().clone()));
    }

    public boolean getRememberChoice() {
        return fRememberChoice;
    }
}
