/*
 * Signals that no credentials are stored for a user. The message embeds user.toString(), so user
 * must be non-null.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

public final class CredentialsNotFoundException extends MJSException {
    public CredentialsNotFoundException(final UserIdentity user) {
        super("Could not find user credentials for user " + user.toString() + " in the jobmanager database.");
    }
}
