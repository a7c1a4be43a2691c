package com.mathworks.matlabserver.webappcommon.dispatcher;

/**
 * Checks whether clients are authorized.
 */
public interface AuthorizationValidator {

    /**
     * Pass token into this method
     * if authenticated, returns true; otherwise, false.
     */
    public abstract boolean isAuthorized(String token);

}
