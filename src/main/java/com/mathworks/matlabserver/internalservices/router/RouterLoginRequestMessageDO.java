/*
 * Login request subtype that inherits the login and password fields unchanged. Only its class
 * differs, which matters because LoginRequestMessageDO.equals compares getClass.
 */
package com.mathworks.matlabserver.internalservices.router;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.security.LoginRequestMessageDO;

/**
 * Message to log in through the router, with a login and password.
 */
@ExposeClass(requiresAuthentication = false)
public class RouterLoginRequestMessageDO extends LoginRequestMessageDO {

    private static final long serialVersionUID = 1L;
}
