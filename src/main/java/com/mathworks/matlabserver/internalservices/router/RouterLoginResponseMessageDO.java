/*
 * Response to a router login that carries user and account details through the
 * LoginResponseMessage accessors, plus an array of login end points. Two flags, authenticated and
 * currentTermsOfUse, start false and are marked with ExcludeField. The class defines no equals or
 * hashCode of its own.
 */
package com.mathworks.matlabserver.internalservices.router;

import com.mathworks.matlabserver.internalservices.annotations.ExcludeField;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;
import com.mathworks.matlabserver.internalservices.security.AccountInfoDO;
import com.mathworks.matlabserver.internalservices.security.LoginResponseMessage;
import com.mathworks.matlabserver.internalservices.security.UserInfoDO;

@ExposeClass
public class RouterLoginResponseMessageDO extends AbstractResponseMessageDO implements LoginResponseMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Both flags stay false until their setters run, so a response built without them reports an
     * unauthenticated user with terms of use not current.
     */
    @ExcludeField
    private boolean authenticated = false;
    @ExcludeField
    private boolean currentTermsOfUse = false;

    /**
     * The setter stores the caller's array and the getter returns that same array, so edits to its
     * elements after either call show through this message.
     */
    private String[] loginEndPoints;
    private AccountInfoDO accountInfo;
    private UserInfoDO userInfo;

    @Override
    public UserInfoDO getUserInfo() {
        return userInfo;
    }

    @Override
    public void setUserInfo(UserInfoDO userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public AccountInfoDO getAccountInfo() {
        return this.accountInfo;
    }

    @Override
    public void setAccountInfo(AccountInfoDO accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String[] getLoginEndPoints() {
        return loginEndPoints;
    }

    public void setLoginEndPoints(String[] loginEndPoints) {
        this.loginEndPoints = loginEndPoints;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isCurrentTermsOfUse() {
        return currentTermsOfUse;
    }

    public void setCurrentTermsOfUse(boolean currentTermsOfUse) {
        this.currentTermsOfUse = currentTermsOfUse;
    }
}
