/*
 * Holds the two ways to log in: a fixed token, or a provider that can hand out fresh tokens.
 */
package com.mathworks.webservices.mjs.model.request;

/**
 * Logs in with a sign-in token, or with the token of a credentials provider, which is also
 * asked again when the session has to be renewed.
 */
public class CloudLoginRequest extends CloudBaseRequest {
    private String loginToken;
    /**
     * Unlike a fixed token, a provider can be asked again on relogin, and it is told each new
     * session id through newSession.
     */
    private CredentialsProvider credentialsProvider;

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }
}
