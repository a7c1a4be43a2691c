/*
 * Immutable pair of the token a user gave at a password prompt and whether that token should be
 * remembered. Both are fixed at construction and only read afterwards.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;

/**
 * A user's answer to a password prompt: the token and whether to remember it.
 */
public class CurrentTokenReturn {

    private final AuthenticationToken fCurrentToken;
    private final boolean fRememberChoice;

    public CurrentTokenReturn(final AuthenticationToken currentToken, final boolean rememberChoice) {
        fCurrentToken = currentToken;
        fRememberChoice = rememberChoice;
    }

    public AuthenticationToken getCurrentToken() {
        return fCurrentToken;
    }

    public boolean getRememberChoice() {
        return fRememberChoice;
    }
}
