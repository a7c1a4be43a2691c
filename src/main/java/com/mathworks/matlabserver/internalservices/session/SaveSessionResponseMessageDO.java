/*
 * Adds no fields of its own; all response content comes from AbstractResponseMessageDO.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response to a save session request.
 * 
 */
@ExposeClass
public class SaveSessionResponseMessageDO extends AbstractResponseMessageDO {

  private static final long serialVersionUID = 1L;
}
