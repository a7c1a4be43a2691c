package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * What the variable editor shows about a variable besides its content.
 */
@ExposeClass
public class VariableMetaInfoDO {

    private static final long serialVersionUID = 1L;
}
