package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return the result of a variable change.
 */
@ExposeClass
public class VariableChangeResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;
}
