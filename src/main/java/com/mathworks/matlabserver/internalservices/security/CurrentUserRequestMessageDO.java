/*
 * Request with no fields of its own that asks for the logged-in user; its ExposeClass annotation
 * sets requiresAuthentication to false.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Retrieve the logged in user
 *
 */
@ExposeClass(requiresAuthentication = false)
public class CurrentUserRequestMessageDO extends AbstractMessageDO {

	private static final long serialVersionUID = 1L;
}
