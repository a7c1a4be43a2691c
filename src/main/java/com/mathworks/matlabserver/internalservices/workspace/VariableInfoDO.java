package com.mathworks.matlabserver.internalservices.workspace;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * A variable of the workspace.
 */
@ExposeClass
public class VariableInfoDO {

    private static final long serialVersionUID = 1L;
}
