/*
 * Carries what a worker needs before login: a start path, a user token, a ufsUserInfo object and
 * the entitled products, each stored through a plain setter and read through its getter. Equality
 * and hashing both cover all four fields and treat two nulls as equal, so two separately built
 * messages with the same contents compare equal and hash alike.
 */
package com.mathworks.matlabserver.internalservices.lifecycle;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.entitledproducts.EntitledProductsDO;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;
import com.mathworks.matlabserver.internalservices.security.UFSUserInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

@ExposeClass
public class PrepWorkerLoginRequestMessageDO extends AbstractMessageDO
{
    private static final long serialVersionUID = 1L;
    
    private String startPath;
    private UserTokenDO userToken;
    private UFSUserInfoDO ufsUserInfo;
    private EntitledProductsDO entitledProducts;
    
    public String getStartPath()
    {
        return startPath;
    }

    public void setStartPath(String startPath)
    {
        this.startPath = startPath;
    }
    
    public UFSUserInfoDO getUfsUserInfo()
    {
        return ufsUserInfo;
    }

    public void setUfsUserInfo(UFSUserInfoDO ufsUserInfo)
    {
        this.ufsUserInfo = ufsUserInfo;
    }
    
    public UserTokenDO getUserToken()
    {
        return userToken;
    }

    public void setUserToken(UserTokenDO userToken)
    {
        this.userToken = userToken;
    }

    public EntitledProductsDO getEntitledProducts()
    {
        return entitledProducts;
    }

    public void setEntitledProducts(EntitledProductsDO entitledProducts)
    {
        this.entitledProducts = entitledProducts;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The instanceof test rejects null and also accepts subclass instances, so a null argument
        // returns false before any field is read.
        if (!(o instanceof PrepWorkerLoginRequestMessageDO))
        {
            return false;
        }

        PrepWorkerLoginRequestMessageDO that = (PrepWorkerLoginRequestMessageDO) o;

        // Each field check passes when both sides are null or when equals says they match; the
        // first mismatch returns false, and fields after it are not compared.
        if (startPath != null ? !startPath.equals(that.startPath) : that.startPath != null)
        {
            return false;
        }
        if (ufsUserInfo != null ? !ufsUserInfo.equals(that.ufsUserInfo) : that.ufsUserInfo != null)
        {
            return false;
        }
        if (userToken != null ? !userToken.equals(that.userToken) : that.userToken != null)
        {
            return false;
        }
        if (entitledProducts != null ? !entitledProducts.equals(that.entitledProducts) : that.entitledProducts != null)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // The hash seeds from startPath and folds in the other three fields, each multiplied by
        // 31, with null counting as 0. For example, with only startPath set and its hash h, the
        // result is h*31*31*31 = h*29791; with every field null it is 0.
        int result = (startPath != null ? startPath.hashCode() : 0);
        final int prime = 31;
        result = prime * result + (userToken != null ? userToken.hashCode() : 0);
        result = prime * result + (ufsUserInfo != null ? ufsUserInfo.hashCode() : 0);
        result = prime * result + (entitledProducts != null ? entitledProducts.hashCode() : 0);
        return result;
    }
}
