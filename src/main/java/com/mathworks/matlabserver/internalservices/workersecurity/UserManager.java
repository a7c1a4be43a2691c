package com.mathworks.matlabserver.internalservices.workersecurity;

import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

/**
 * Accessors for the user token stored in a worker.
 */
public interface UserManager {

	/**
	 * Sets the user token DO in the worker.
	 */
	void setUserToken(UserTokenDO userToken);
	
	/**
	 * This returns the user token DO set in the worker.
	 */
	UserTokenDO getUserToken();
}
