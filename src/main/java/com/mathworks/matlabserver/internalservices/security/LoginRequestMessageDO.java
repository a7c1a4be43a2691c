/*
 * Request data object holding the login and password used to authenticate. It needs no prior
 * authentication, implements AuthenticationRequestMessage and is extended by
 * RouterLoginRequestMessageDO. Equality and hash use the two strings only.
 */
package com.mathworks.matlabserver.internalservices.security;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Message to log in with a login and password.
 */
@ExposeClass(requiresAuthentication = false)
public class LoginRequestMessageDO extends AbstractMessageDO implements AuthenticationRequestMessage {

    private static final long serialVersionUID = 1L;

    private String login;
    private String password;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of getClass, a RouterLoginRequestMessageDO never equals a LoginRequestMessageDO
        // with the same login and password.
        if (o == null || getClass() != o.getClass()) return false;

        LoginRequestMessageDO that = (LoginRequestMessageDO) o;

        if (login != null ? !login.equals(that.login) : that.login != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (login != null ? login.hashCode() : 0);
        // With login "a" (hash 97) and no password, the hash is 31*97+0 = 3007.
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }
}
