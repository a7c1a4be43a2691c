package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * Information about the account of a logged in user.
 */
@ExposeClass
public class AccountInfoDO {

    private static final long serialVersionUID = 1L;
}
