package com.mathworks.matlabserver.internalservices.cloudservices.aws;

import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 *  Represents the request sent to get the AWS Cloud configuration to the MATLAB Server
 */
public class QueryAwsConfigRequestDO extends AbstractMessageDO
{
	/** Auto-generated uid */
	private static final long serialVersionUID = 1L;
}
