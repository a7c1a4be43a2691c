package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * Information about a logged in user.
 */
@ExposeClass
public class UserInfoDO {

    private static final long serialVersionUID = 1L;
}
