/*
 * Logout request with no fields of its own; its Dependencies annotation lists only
 * DependencyTypes.PRE_MESSAGE, unlike the path move request, which lists INTERPRETER and PATH.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Logout
 *
 */
@ExposeClass
@Dependencies(DependencyTypes.PRE_MESSAGE)
public class LogoutRequestMessageDO extends AbstractMessageDO {

    private static final long	serialVersionUID	= 1L;
}
