/*
 * Keeps at most one set of credentials per user, looked up by UserIdentity. The two-argument put
 * also says whether to keep the set beyond the session, and the bulk methods read, add and clear
 * all sets at once.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.util.Collection;

/**
 * The credentials that a client holds of its users, one set a user.
 *
 * @param <T> the kind of credentials
 */
public interface CredentialStore<T extends TransferableCredentials> {

    void putCredentials(T credentials);

    /** @param remember whether the credentials are kept beyond this session */
    void putCredentials(T credentials, boolean remember);

    /** @return the user's credentials, or null */
    T getCredentials(UserIdentity user);

    Collection<T> getAllCredentials();

    void putAllCredentials(Collection<T> credentials);

    void removeUser(UserIdentity user);

    void removeAllCredentials();
}
