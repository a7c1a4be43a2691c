package com.mathworks.matlabserver.internalservices.entitledproducts;

/**
 * One component of an authorization profile.
 */
public class AuthorizationComponentDO {

    private static final long serialVersionUID = 1L;
}
