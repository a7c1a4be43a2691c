package com.mathworks.matlabserver.internalservices.compute;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Data object for confirming the compute resource has been released.
 *
 */
public class ReleaseComputeResourceResponseDO extends AbstractResponseMessageDO {

    /**
     * Declares no fields. Everything it carries comes from AbstractResponseMessageDO.
     */
    private static final long serialVersionUID = 1L;
}
