/*
 * Stand-in for the host's sign-in service client (not rebuilt here): told how a sign-in ended; a null response means
 * nobody signed in.
 */
package com.mathworks.widgets.login;

public interface AuthenticationListener {
    void authenticationFinished(LoginResponse response);
}
