/*
 * Asked for a token on each login, and given the resulting session id afterwards.
 */
package com.mathworks.webservices.mjs.model.request;

/**
 * Hands the client a sign-in token whenever it has to log in again, and hears of each new session.
 */
public interface CredentialsProvider {

    String getToken();

    void newSession(String sessionId);
}
