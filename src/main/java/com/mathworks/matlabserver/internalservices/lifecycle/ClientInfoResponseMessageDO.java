/*
 * Response data object with no fields of its own; it adds nothing to AbstractResponseMessageDO
 * beyond its type and serial version.
 */
package com.mathworks.matlabserver.internalservices.lifecycle;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return information about a client.
 */
@ExposeClass
public class ClientInfoResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;
}
