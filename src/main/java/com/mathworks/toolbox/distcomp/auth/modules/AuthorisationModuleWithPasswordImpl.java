/*
 * For each added user, stores a random salt and the hash of the password with that salt. A token
 * is authorised by hashing its password with the stored salt and comparing the result. The hasher
 * is chosen once from the configured security level, and the concurrent map lets adds and checks
 * from different threads run without extra locking.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.SecurityModuleProvider;
import com.mathworks.toolbox.distcomp.auth.UnauthorisedUserException;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.UserCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Full password security: a user is let through only with the password the user was added with.
 * The job manager keeps a salted hash of each password (by the hasher of its security level).
 */
public class AuthorisationModuleWithPasswordImpl implements AuthorisationModule {

    /**
     * 16 bytes of salt per user, so two users with the same password still get different hashes.
     */
    private static final int SALT_BYTES = 16;

    private final CryptoModule.Hasher fHasher;
    /**
     * Each value is a two-element array holding the salt at index 0 and the hash at index 1.
     */
    private final Map<UserIdentity, byte[][]> fUsers = new ConcurrentHashMap<UserIdentity, byte[][]>();

    public AuthorisationModuleWithPasswordImpl(final AuthorisationModuleConfig config) {
        fHasher = SecurityModuleProvider.createHasher(config.getSecurityLevel());
    }

    @Override
    public void addUser(final AuthenticationToken token) throws AuthorisationFailedException {
        final byte[] salt = new byte[SALT_BYTES];
        new SecureRandom().nextBytes(salt);
        final byte[][] stored = {salt, hash(token, salt)};
        // putIfAbsent makes adding atomic. A user already present keeps the first salt and hash,
        // and a second add fails with UserCreationException.
        if (fUsers.putIfAbsent(token.getUserIdentity(), stored) != null) {
            throw new UserCreationException(token.getUserIdentity());
        }
    }

    @Override
    public void authorise(final AuthenticationToken token) throws AuthorisationFailedException {
        final byte[][] stored = fUsers.get(token.getUserIdentity());
        if (stored == null) {
            throw new UnknownUserException(token.getUserIdentity());
        }
        // MessageDigest.isEqual takes time that does not depend on where the arrays first differ.
        if (!MessageDigest.isEqual(stored[1], hash(token, stored[0]))) {
            throw new UnauthorisedUserException(token.getUserIdentity());
        }
    }

    /** @return whether the user has been added */
    protected boolean isKnown(final UserIdentity user) {
        return fUsers.containsKey(user);
    }

    private byte[] hash(final AuthenticationToken token, final byte[] salt) throws AuthorisationFailedException {
        try {
            return fHasher.hash(token.getPassword().get(), salt);
        } catch (CryptoException e) {
            // A hashing failure counts as the user not being authorised, both when adding and when
            // checking.
            throw new UnauthorisedUserException(token.getUserIdentity());
        }
    }
}
