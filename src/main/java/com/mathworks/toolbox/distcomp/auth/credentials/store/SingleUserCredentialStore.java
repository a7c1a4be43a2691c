/*
 * Holds one credentials object in a field guarded by the instance lock, and every read and write
 * is synchronized. A lookup matches only when the held credentials' identity equals the user asked
 * for.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.util.Collection;
import java.util.Collections;

/**
 * A credential store that holds the credentials of one user at a time: putting another user's
 * replaces them. Nothing is kept beyond the process.
 *
 * @param <T> the kind of credentials
 */
public class SingleUserCredentialStore<T extends TransferableCredentials> implements CredentialStore<T> {

    private T fCredentials;

    public SingleUserCredentialStore() {
    }

    public SingleUserCredentialStore(final T credentials) {
        fCredentials = credentials;
    }

    @Override
    public synchronized void putCredentials(final T credentials) {
        fCredentials = credentials;
    }

    @Override
    public void putCredentials(final T credentials, final boolean remember) {
        // The remember flag has no effect here because this store keeps nothing beyond the object,
        // so both puts do the same thing.
        putCredentials(credentials);
    }

    @Override
    public synchronized T getCredentials(final UserIdentity user) {
        // Example: with user A's credentials held, a lookup for user B gives null, as does any
        // lookup when nothing is held.
        return fCredentials != null && fCredentials.getUserIdentity().equals(user) ? fCredentials : null;
    }

    @Override
    public synchronized Collection<T> getAllCredentials() {
        return fCredentials == null ? Collections.<T>emptyList() : Collections.singletonList(fCredentials);
    }

    @Override
    public synchronized void putAllCredentials(final Collection<T> credentials) {
        // Each element overwrites the one before, so only the last element of the collection is
        // kept; an empty collection leaves the store as it was.
        for (final T each : credentials) {
            fCredentials = each;
        }
    }

    @Override
    public synchronized void removeUser(final UserIdentity user) {
        // Clears the field only if the held credentials belong to this user. The nested
        // synchronized call reuses the lock already held.
        if (getCredentials(user) != null) {
            fCredentials = null;
        }
    }

    @Override
    public synchronized void removeAllCredentials() {
        fCredentials = null;
    }
}
