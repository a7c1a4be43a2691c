/*
 * Stand-in for the file web service client's client (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds;

import com.mathworks.webservices.gds.model.authentication.LoginRequest;
import com.mathworks.webservices.gds.model.authentication.LogoutRequest;

public interface GDSClient {
    void setEndpoint(String endpoint);

    void setClientString(String clientString);

    void setLocale(String locale);

    FileAccess getFileAccess();

    void login(LoginRequest request);

    void logout(LogoutRequest request);

    String getSessionId();

    void setSessionId(String sessionId);
}
