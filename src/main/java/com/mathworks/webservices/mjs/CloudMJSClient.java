/*
 * Pairs the session calls with accessors to four groups of operations. Each operation takes a
 * request object and returns its own response type.
 */
package com.mathworks.webservices.mjs;

import com.mathworks.webservices.mjs.model.request.CloudLoginRequest;
import com.mathworks.webservices.mjs.model.request.CloudLogoutRequest;
import com.mathworks.webservices.mjs.model.response.LoginResponse;
import com.mathworks.webservices.mjs.model.response.LogoutResponse;

/**
 * A client of the cloud job manager service: log in and out, and the access to its jobs,
 * tasks, data and queues.
 */
public interface CloudMJSClient {

    /**
     * Login and logout each have their own request and response pair.
     */
    LoginResponse login(CloudLoginRequest loginRequest);

    LogoutResponse logout(CloudLogoutRequest logoutRequest);

    /**
     * The service address that this client's requests go to.
     */
    String getEndpoint();

    CloudMJSJobAccess getJobAccess();

    CloudMJSTaskAccess getTaskAccess();

    CloudMJSDataAccess getDataAccess();

    CloudMJSQueueAccess getQueueAccess();
}
