/*
 * Declares paired getters and setters for the user's home directory, user token and entitled
 * products.
 */
package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

public interface UserManager {

    /**
     * A constant in an interface is implicitly public static final.
     */
    String SERVICE_ID = "UserManager";

    void setUserHomeDir(final String userHomeDir);
    String getUserHomeDir();

    UserTokenDO getUserToken();
    void setUserToken(UserTokenDO userToken);

    EntitledProductsDO getEntitledProducts();
    void setEntitledProducts(EntitledProductsDO entitledProductsDO);
}
