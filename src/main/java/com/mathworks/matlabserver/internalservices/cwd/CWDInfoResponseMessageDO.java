package com.mathworks.matlabserver.internalservices.cwd;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message to return the current folder.
 */
@ExposeClass
public class CWDInfoResponseMessageDO extends AbstractResponseMessageDO {

    private static final long serialVersionUID = 1L;
}
