/*
 * Response returned for a logout request; it adds no fields, so any state it carries comes from
 * AbstractResponseMessageDO.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response to a logout request
 *
 */
@ExposeClass
public class LogoutResponseMessageDO extends AbstractResponseMessageDO {

    private static final long	serialVersionUID	= 1L;
}
