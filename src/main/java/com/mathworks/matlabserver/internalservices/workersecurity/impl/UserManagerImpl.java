/*
 * Keeps one user token behind synchronized accessors, so a token set on one thread is visible to
 * getters on other threads. The token is null until setUserToken is first called.
 */
package com.mathworks.matlabserver.internalservices.workersecurity.impl;

import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;

public class UserManagerImpl implements UserManager {
    public static final String NAME = UserManagerImpl.class.getName();
    private UserTokenDO userToken;

    public UserManagerImpl() {
    }

    public synchronized void setUserToken(UserTokenDO userTokenIn) {
        this.userToken = userTokenIn;
    }

    public synchronized UserTokenDO getUserToken() {
        return this.userToken;
    }
}
