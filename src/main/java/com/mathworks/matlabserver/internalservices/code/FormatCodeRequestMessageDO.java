/*
 * Request type declaring no fields; all it carries comes from AbstractComputeRequestMessageDO, and
 * ExposeClass lets the JSON converter handle it.
 */
package com.mathworks.matlabserver.internalservices.code;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * Message to format code.
 */
@ExposeClass
public class FormatCodeRequestMessageDO extends AbstractComputeRequestMessageDO {

    private static final long serialVersionUID = 1L;
}
