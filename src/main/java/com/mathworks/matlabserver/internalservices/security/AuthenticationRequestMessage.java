package com.mathworks.matlabserver.internalservices.security;

/**
 * Provide authentication information used to log into MATLAB.
 *
 */
public interface AuthenticationRequestMessage {

    /**
     * Implemented by request messages that carry credentials for a login.
     */
    String getLogin();

    void setLogin( String login );

    String getPassword();

    void setPassword( String password );
}
