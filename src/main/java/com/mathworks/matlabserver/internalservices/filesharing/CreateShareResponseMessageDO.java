/*
 * Adds no fields of its own, so a create-share reply carries only inherited response state.
 */
package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

public class CreateShareResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;

}
