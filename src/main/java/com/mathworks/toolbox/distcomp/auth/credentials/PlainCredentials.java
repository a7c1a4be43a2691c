/*
 * Pairs a user with an Erasable password; the password object is shared with whoever gets it, not
 * copied.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.Erasable;

/**
 * A new password as the user typed it, for the job manager to make the user's token from; erased
 * as soon as it has been used.
 */
public class PlainCredentials implements TransferableCredentials {

    private static final long serialVersionUID = 1L;

    private final UserIdentity fUserIdentity;
    private final Erasable<char[]> fPassword;

    public PlainCredentials(final UserIdentity userIdentity, final Erasable<char[]> password) {
        fUserIdentity = userIdentity;
        fPassword = password;
    }

    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    public Erasable<char[]> getPassword() {
        return fPassword;
    }

    /**
     * Clears the shared array, so every holder of the result of getPassword sees zeros afterwards.
     */
    public void erase() {
        fPassword.erase();
    }
}
