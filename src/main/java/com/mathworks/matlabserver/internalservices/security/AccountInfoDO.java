/*
 * Serializable, ExposeClass-annotated data object with no fields; it defines only a serial
 * version.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * Information about the account of a logged in user.
 */
@ExposeClass
public class AccountInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
