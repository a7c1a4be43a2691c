/*
 * Response to a standard login that carries user and account details plus two flags, authenticated
 * and concurrentLoginAttempt, both false by default and marked with ExcludeField. equals and
 * hashCode use userInfo and the two flags but leave out accountInfo, so two responses that differ
 * only in account details compare equal and hash alike.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExcludeField;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Message response object for login
 *
 */
@ExposeClass
public class LoginResponseMessageDO extends AbstractResponseMessageDO implements LoginResponseMessage {

    private static final long serialVersionUID = 1L;

    private UserInfoDO userInfo;

    @ExcludeField
    private boolean authenticated = false;

    @ExcludeField
    private boolean concurrentLoginAttempt = false;

    private AccountInfoDO accountInfo;

    @Override
    public AccountInfoDO getAccountInfo() {
        return accountInfo;
    }

    @Override
    public void setAccountInfo(AccountInfoDO accountInfo) {
        this.accountInfo = accountInfo;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated( boolean authenticated ) {
        this.authenticated = authenticated;
    }

    @Override
    public UserInfoDO getUserInfo() {
        return userInfo;
    }

    /**
     * The value is stored as userInfo, the same field that getUserInfo returns and that equals and
     * hashCode use.
     */
    @Override
    public void setUserInfo( UserInfoDO userTokenDO ) {
        this.userInfo = userTokenDO;
    }

    public boolean isConcurrentLoginAttempt() {
        return concurrentLoginAttempt;
    }

    public void setConcurrentLoginAttempt( boolean concurrentLoginAttempt ) {
        this.concurrentLoginAttempt = concurrentLoginAttempt;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( !(o instanceof LoginResponseMessageDO) ) return false;

        LoginResponseMessageDO that = (LoginResponseMessageDO) o;

        if ( authenticated != that.authenticated ) return false;
        if ( concurrentLoginAttempt != that.concurrentLoginAttempt ) return false;
        // Null-tolerant comparison: two null userInfo values match, while a null on only one side
        // makes the responses unequal.
        if ( (userInfo != null) ? !userInfo.equals( that.userInfo ) : (that.userInfo != null) ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: with userInfo null, authenticated true and concurrentLoginAttempt false, the
        // result is 31 * (31 * 0 + 1) + 0 = 31.
        int result = (userInfo != null) ? userInfo.hashCode() : 0;
        result = 31 * result + (authenticated ? 1 : 0);
        result = 31 * result + (concurrentLoginAttempt ? 1 : 0);
        return result;
    }

}
