package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Exception to be thrown when a user has actively been authorised, but
 * denied permission because they're not capable of having privilege
 * elevated
 */
public final class UnauthorisedUserException extends AuthorisationFailedException {

    private final BaseMsgID fBaseMsgID;

    public UnauthorisedUserException(UserIdentity userIdentity) {
        super(userIdentity);
        // The simple username is captured when the exception is created. The message id always
        // names the user given to the constructor.
        fBaseMsgID = new mjs.UnauthorisedUser(getUserIdentity().getSimpleUsername());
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
