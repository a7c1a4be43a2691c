/*
 * Carries a user's answer to a change-of-password prompt. It adds the token of the password now in
 * use to the new credentials and remember choice that NewPasswordReturn already keeps.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;

/**
 * A user's answer to a change of password: the current token and the new credentials.
 */
public class ChangePasswordReturn extends NewPasswordReturn {

    /**
     * The token for the old password, held apart from the new credentials in the superclass.
     */
    private final AuthenticationToken fCurrentToken;

    public ChangePasswordReturn(final AuthenticationToken currentToken, final PlainCredentials newCredentials,
                                final boolean rememberChoice) {
        super(newCredentials, rememberChoice);
        fCurrentToken = currentToken;
    }

    public AuthenticationToken getCurrentToken() {
        return fCurrentToken;
    }
}
