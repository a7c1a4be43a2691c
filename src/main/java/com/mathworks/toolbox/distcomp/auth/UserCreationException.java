/*
 * Signals that a user could not be created; its message ID, built once from the user's simple
 * username, is returned by both message accessors.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Exception that will be thrown when a user cannot be created
 */
public final class UserCreationException extends AuthorisationFailedException {

    private final BaseMsgID fBaseMsgID;

    /**
     * This is the only constructor, and it takes no cause.
     */
    public UserCreationException(UserIdentity userIdentity) {
        super(userIdentity);
        fBaseMsgID = new mjs.UserCreation(getUserIdentity().getSimpleUsername());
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
