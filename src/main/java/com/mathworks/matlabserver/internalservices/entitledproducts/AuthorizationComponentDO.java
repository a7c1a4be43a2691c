package com.mathworks.matlabserver.internalservices.entitledproducts;

import java.io.Serializable;

/**
 * One component of an authorization profile.
 */
public class AuthorizationComponentDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
