/*
 * A ServiceStarterException subtype for configuration-file problems, passing a message ID and
 * optional cause straight to the superclass.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

/**
 * Thrown on Configuration file problems
 */
public class ConfigurationFileServiceStarterException extends
		ServiceStarterException {

	public ConfigurationFileServiceStarterException(BaseMsgID ID) {
		super(ID);
	}

	public ConfigurationFileServiceStarterException(BaseMsgID ID,
			Throwable cause) {
		super(ID, cause);
	}

	/**
	 * Given only a cause, it uses the fixed mjs.ConfigFileReadError message ID.
	 */
	public ConfigurationFileServiceStarterException(Throwable cause) {
		super(new mjs.ConfigFileReadError(), cause);
	}

}
