/*
 * Signals that a user tried admin-only functionality without admin rights, keeping the triggering
 * cause; both message accessors return one message ID built at construction.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Exception thrown when a user attempts to access admin functionality
 * without being an admin
 */
public final class NotAdminUserException extends AuthorisationFailedException {

    private final BaseMsgID fBaseMsgID;

    public NotAdminUserException(UserIdentity userIdentity, Throwable cause) {
        super(userIdentity, cause);
        // The message ID takes no arguments, so unlike the sibling exceptions the message names no
        // user.
        fBaseMsgID = new mjs.NotAdminUser();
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
