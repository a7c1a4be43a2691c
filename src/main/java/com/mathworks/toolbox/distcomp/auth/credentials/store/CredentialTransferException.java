/*
 * Marks a failure to move a user's credentials between processes. The underlying exception is kept
 * as the cause, and its text becomes the message.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * A user's credentials could not be passed from the client to the job manager.
 */
public class CredentialTransferException extends AuthorisationFailedException {

    private static final long serialVersionUID = 1L;

    public CredentialTransferException(final UserIdentity user, final Throwable cause) {
        super(user, cause);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // String.valueOf gives the cause's toString, that is its class name and message, or the
        // text null when there is no cause.
        return new mjs.CryptoOperationFailed(String.valueOf(getCause()));
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        // The localized message reuses the same message ID.
        return getFilledMessage();
    }
}
