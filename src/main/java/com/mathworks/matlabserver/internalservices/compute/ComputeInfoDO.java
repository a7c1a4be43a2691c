/*
 * Serializable type exposed to the JSON converter that declares no fields beyond its serial
 * version id.
 */
package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * Information about a compute resource.
 */
@ExposeClass
public class ComputeInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
