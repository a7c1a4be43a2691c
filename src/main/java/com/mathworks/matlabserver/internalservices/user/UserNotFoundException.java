/*
 * Unchecked exception with only the implicit default constructor and no message or extra state.
 */
package com.mathworks.matlabserver.internalservices.user;

public class UserNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
