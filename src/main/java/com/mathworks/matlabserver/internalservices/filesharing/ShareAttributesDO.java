package com.mathworks.matlabserver.internalservices.filesharing;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * How a file is shared.
 */
@ExposeClass
public class ShareAttributesDO {

    private static final long serialVersionUID = 1L;
}
