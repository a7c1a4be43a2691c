/*
 * Serializable, ExposeClass-annotated data object that defines no fields, only its serial version.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * Information about a user held by the user file service.
 */
@ExposeClass
public class UFSUserInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
