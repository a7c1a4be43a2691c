/*
 * Unchecked exception for user-management errors, built from a message, from nothing, or by
 * wrapping another exception as its cause.
 */
package com.mathworks.matlabserver.internalservices.user;

public class UserManagerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public UserManagerException(final String message) {
        super(message);
    }

    public UserManagerException() {
        super();
    }

    public UserManagerException(Exception e) {
        super(e);
    }
}
