/*
 * Adds no fields of its own; whatever it reports comes wholly from the inherited
 * AbstractResponseMessageDO state.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response status containing indication of success or failure.
 * 
 */
@ExposeClass
public class DeleteSessionResponseMessageDO extends AbstractResponseMessageDO {

  private static final long serialVersionUID = 1L;
}
