/*
 * Contract for login responses, giving paired getters and setters for user and account details;
 * LoginResponseMessageDO and RouterLoginResponseMessageDO implement it.
 */
package com.mathworks.matlabserver.internalservices.security;

public interface LoginResponseMessage {
    UserInfoDO getUserInfo();
    void setUserInfo(UserInfoDO userInfo);
    AccountInfoDO getAccountInfo();
    void setAccountInfo(AccountInfoDO accountInfo);
}
