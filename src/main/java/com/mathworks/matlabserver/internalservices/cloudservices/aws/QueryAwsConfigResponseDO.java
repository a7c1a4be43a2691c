package com.mathworks.matlabserver.internalservices.cloudservices.aws;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 *  Represents the response DO containing AWS Cloud configuration MATLAB Server will use
 */
public class QueryAwsConfigResponseDO extends AbstractResponseMessageDO
{
	/** Auto-generated uid */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts with an empty config, so getConfig is non-null unless setConfig(null) is called.
	 */
	private AwsConfigDO config = new AwsConfigDO();
	
	/** @return Returns the config. */
	public AwsConfigDO getConfig()
	{
		return config;
	}

	/** @param config The config to set. */
	public void setConfig(AwsConfigDO config)
	{
		// Keeps the caller's instance, not a copy.
		this.config = config;
	}
}
