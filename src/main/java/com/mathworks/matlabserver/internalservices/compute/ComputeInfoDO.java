package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

/**
 * Information about a compute resource.
 */
@ExposeClass
public class ComputeInfoDO {

    private static final long serialVersionUID = 1L;
}
