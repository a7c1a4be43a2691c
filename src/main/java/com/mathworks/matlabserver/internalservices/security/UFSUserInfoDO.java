package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * Information about a user held by the user file service.
 */
@ExposeClass
public class UFSUserInfoDO {

    private static final long serialVersionUID = 1L;
}
