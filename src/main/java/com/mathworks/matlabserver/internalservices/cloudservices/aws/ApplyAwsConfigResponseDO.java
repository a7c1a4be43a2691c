package com.mathworks.matlabserver.internalservices.cloudservices.aws;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 *  Represents the response DO from applying AWS Cloud configuration to MATLAB Server
 */
public class ApplyAwsConfigResponseDO extends AbstractResponseMessageDO
{
    /** Auto-generated uid */
    private static final long serialVersionUID = 1L;
}
