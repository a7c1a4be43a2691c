/*
 * Final exception for login failures that carries only a message, passed straight to
 * ServiceException.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.common.ServiceException;

public final class LoginException extends ServiceException {

    public LoginException(String msg) {
        super(msg);
    }
}
