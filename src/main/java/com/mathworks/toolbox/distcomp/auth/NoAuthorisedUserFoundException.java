package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception to be thrown when multiple user IDs have been checked and
 * all of them have failed
 * 
 * Property of the exception contains a map from users to exceptions,
 * in case the top-level prompting module elects to separate the exceptions
 */
public final class NoAuthorisedUserFoundException extends AuthorisationFailedException {

    /**
     * Lookups rely on UserIdentity equality. A second put for the same user replaces the first
     * exception.
     */
    private final Map<UserIdentity, AuthorisationFailedException> fUserExceptions;
    private final BaseMsgID fBaseMsgID;

    public NoAuthorisedUserFoundException(UserIdentity owner) {
        super(owner);
        fUserExceptions = new HashMap<UserIdentity, AuthorisationFailedException>();
        // The message is fixed when the exception is created and does not list the users that were
        // tried.
        fBaseMsgID = new mjs.NoAuthorisedUserFound();
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
    
    /**
     * This is the identity given to the constructor: the user the invocation was made for, not
     * necessarily a user that was checked.
     */
    public UserIdentity getOwner() {
        return super.getUserIdentity();
    }

    public void put(UserIdentity user,
                    AuthorisationFailedException exception) {
        fUserExceptions.put(user, exception);
    }

    /**
     * Returns true even when the user was put with a null exception, because only the key is
     * tested.
     */
    public boolean hasUserBeenChecked(UserIdentity user) {
        return fUserExceptions.keySet().contains(user);
    }
    
    /**
     * Returns null for a user that was never put, or one put with a null exception.
     */
    public AuthorisationFailedException getUserException(UserIdentity user) {
        return fUserExceptions.get(user);
    }
}
