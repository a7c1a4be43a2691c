/*
 * Has no fields of its own. Anything this response returns is inherited from
 * AbstractResponseMessageDO.
 */
package com.mathworks.matlabserver.internalservices.figure;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return the saved figure.
 */
@ExposeClass
public class FigureSaveResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;
}
