/*
 * Response to an account update that carries account and user details. Because it implements
 * LoginResponseMessage, it can be passed wherever that type is expected. Both fields start null
 * and are filled only through the plain setters.
 */
package com.mathworks.matlabserver.internalservices.wra;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;
import com.mathworks.matlabserver.internalservices.security.AccountInfoDO;
import com.mathworks.matlabserver.internalservices.security.LoginResponseMessage;
import com.mathworks.matlabserver.internalservices.security.UserInfoDO;

@ExposeClass
public class UpdateAccountResponseMessageDO extends AbstractResponseMessageDO implements LoginResponseMessage {
    private static final long serialVersionUID = 1L;
    private AccountInfoDO accountInfo;
    private UserInfoDO userInfo;

    /**
     * Unlike WorkspaceResponseMessageDO, this class does not override equals or hashCode, so
     * comparison falls to whatever the superclass defines.
     */
    public UpdateAccountResponseMessageDO() {
    }

    public AccountInfoDO getAccountInfo() {
        return this.accountInfo;
    }

    public void setAccountInfo(AccountInfoDO accountInfo) {
        this.accountInfo = accountInfo;
    }

    public UserInfoDO getUserInfo() {
        return this.userInfo;
    }

    public void setUserInfo(UserInfoDO userInfo) {
        this.userInfo = userInfo;
    }
}
