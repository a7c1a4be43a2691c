/*
 * Signals that a user ID is certainly incorrect; the message ID, built from the user's simple
 * username, serves both the plain and localized message.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Exception thrown when a user ID is known to be certainly incorrect
 */
public final class UnknownUserException extends AuthorisationFailedException {

    private final BaseMsgID fBaseMsgID;

    public UnknownUserException(UserIdentity userIdentity) {
        super(userIdentity);
        // The username is read back through getUserIdentity, so the superclass constructor must
        // have stored the identity first.
        fBaseMsgID = new mjs.UnknownUser(getUserIdentity().getSimpleUsername());
    }

    /**
     * Gives the same message as the one-argument form; the cause only goes to the superclass.
     */
    public UnknownUserException(UserIdentity userIdentity, Throwable cause) {
        super(userIdentity, cause);
        fBaseMsgID = new mjs.UnknownUser(getUserIdentity().getSimpleUsername());
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

}
