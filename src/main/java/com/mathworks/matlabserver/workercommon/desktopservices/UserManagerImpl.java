/*
 * Keeps the worker's user's home folder, token and entitled products as three independent fields,
 * each read and written under the instance's monitor. Nothing is filled in at construction, so
 * every value is null until its setter runs, and each setter simply replaces the value that was
 * there.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;

/**
 * Holds the state of the worker's one user. Getters and setters lock the same instance, so a
 * value set on one thread is seen by later gets on others.
 */
public class UserManagerImpl implements UserManager {
    private String userHomeDir;
    private UserTokenDO userToken;
    private EntitledProductsDO entitledProducts;

    /**
     * The configuration is not kept; all three fields start null.
     */
    public UserManagerImpl(WorkerConfig workerConfig) {
    }

    @Override
    public synchronized void setUserHomeDir(String userHomeDir) {
        this.userHomeDir = userHomeDir;
    }

    @Override
    public synchronized String getUserHomeDir() {
        return userHomeDir;
    }

    @Override
    public synchronized UserTokenDO getUserToken() {
        return userToken;
    }

    @Override
    public synchronized void setUserToken(UserTokenDO userToken) {
        this.userToken = userToken;
    }

    @Override
    public synchronized EntitledProductsDO getEntitledProducts() {
        return entitledProducts;
    }

    @Override
    public synchronized void setEntitledProducts(EntitledProductsDO entitledProducts) {
        this.entitledProducts = entitledProducts;
    }
}
