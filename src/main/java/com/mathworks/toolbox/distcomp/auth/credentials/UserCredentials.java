/*
 * Holds its own copy of the password and hands it out only as further copies.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import java.util.Arrays;

/**
 * A user name with its password, for example the credentials with which the job manager opens
 * its storage.
 */
public final class UserCredentials implements TransferableCredentials {

    private static final long serialVersionUID = 1L;

    private final UserIdentity fUserIdentity;
    private final char[] fPassword;

    public UserCredentials(final UserIdentity userIdentity, final char[] password) {
        fUserIdentity = userIdentity;
        // Cloned, so the caller can erase its own array independently.
        fPassword = password.clone();
    }

    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    public char[] getPassword() {
        return fPassword.clone();
    }

    /** Overwrites the password held here. */
    public void erase() {
        // Clears only the internal copy; arrays returned earlier by getPassword still hold the
        // password.
        Arrays.fill(fPassword, '\0');
    }
}
