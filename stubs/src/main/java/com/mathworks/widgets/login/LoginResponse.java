/*
 * Stand-in for the host's sign-in service client (not rebuilt here): the account and token of a sign-in.
 */
package com.mathworks.widgets.login;

public interface LoginResponse {
    String getMwaUserName();

    String getToken();
}
