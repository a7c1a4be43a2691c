/*
 * Reports that the credential store has nothing for the user asked for, and names that user in the
 * message.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.store;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * The client holds no credentials of the user asked for.
 */
public class NoCredentialsException extends AuthorisationFailedException {

    private static final long serialVersionUID = 1L;

    public NoCredentialsException(final UserIdentity user) {
        super(user);
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        // Only the simple user name goes into the message, and both the plain and localized forms
        // use it.
        return new mjs.UnknownUser(getUserIdentity().getSimpleUsername());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return getFilledMessage();
    }
}
