package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.util.Arrays;

/**
 * A user's password token for the job manager. It is kept and sent only in its prepared,
 * encrypted form ({@link #prepare}); two tokens are equal when user and password are.
 */
public final class AuthenticationToken implements TransferableCredentials {

    private static final long serialVersionUID = 1L;

    private final UserIdentity fUserIdentity;
    private final Erasable<char[]> fPassword;

    public AuthenticationToken(final UserIdentity userIdentity, final Erasable<char[]> password) {
        fUserIdentity = userIdentity;
        fPassword = password;
    }

    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    Erasable<char[]> getPassword() {
        return fPassword;
    }

    /** @return this token encrypted, to be kept or sent */
    public EncryptedAuthenticationToken prepare() {
        return new EncryptedAuthenticationToken(this);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof AuthenticationToken
            && ((AuthenticationToken) other).fUserIdentity.equals(fUserIdentity)
            && Arrays.equals(((AuthenticationToken) other).fPassword.get(), fPassword.get());
    }

    @Override
    public int hashCode() {
        return fUserIdentity.hashCode();
    }

    @Override
    public String toString() {
        return "AuthenticationToken for " + fUserIdentity;
    }
}
