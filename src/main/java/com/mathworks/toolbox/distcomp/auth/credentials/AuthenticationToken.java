/*
 * A PlainCredentials subclass with value equality; prepare makes an encrypted copy and leaves this
 * token's password in place.
 */
package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.Erasable;

import java.util.Arrays;

/**
 * A user's password token for the job manager. It is kept and sent only in its prepared,
 * encrypted form ({@link #prepare}); two tokens are equal when user and password are.
 */
public final class AuthenticationToken extends PlainCredentials {

    private static final long serialVersionUID = 1L;

    public AuthenticationToken(final UserIdentity userIdentity, final Erasable<char[]> password) {
        super(userIdentity, password);
    }

    /** @return this token encrypted, to be kept or sent */
    public EncryptedAuthenticationToken prepare() {
        return new EncryptedAuthenticationToken(this);
    }

    @Override
    public boolean equals(final Object other) {
        // Compares the contents of the passwords, not the identity of the arrays.
        return other instanceof AuthenticationToken
            && ((AuthenticationToken) other).getUserIdentity().equals(getUserIdentity())
            && Arrays.equals(((AuthenticationToken) other).getPassword().get(), getPassword().get());
    }

    @Override
    public int hashCode() {
        // Only the user is hashed, so equal tokens always share a hash; tokens of one user with
        // different passwords share a hash too but are unequal.
        return getUserIdentity().hashCode();
    }

    @Override
    public String toString() {
        return "AuthenticationToken for " + getUserIdentity();
    }
}
