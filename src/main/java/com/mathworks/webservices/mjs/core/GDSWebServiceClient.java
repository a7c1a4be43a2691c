/*
 * Holds the HTTP client, end point, client string and session context that subclasses share.
 * executeRequestNew sends a request. For a status of 400 or more it throws; otherwise it returns
 * the status with the body decoded by content type. Session state is read and written under the
 * instance's monitor. relogin calls the subclass's login with the relogin token, then tells the
 * subclass the new session id.
 */
package com.mathworks.webservices.mjs.core;

import com.mathworks.webservices.client.core.ClientConfiguration;
import com.mathworks.webservices.client.core.MathWorksClientException;
import com.mathworks.webservices.client.core.MathWorksServiceException;
import com.mathworks.webservices.client.core.http.HttpRequest;
import com.mathworks.webservices.client.core.http.HttpResponse;
import com.mathworks.webservices.client.core.http.MathWorksHttpClient;
import com.mathworks.webservices.mjs.core.http.ContentTypeBaseHandler;
import com.mathworks.webservices.mjs.core.raw.RawByteResponseHandler;
import com.mathworks.webservices.mjs.core.xml.GDSJaxbResponseHandler;
import com.mathworks.webservices.mjs.exception.CloudMJSBaseException;
import com.mathworks.webservices.mjs.model.ErrorReturn;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;

/**
 * The base of the clients of the service: sends requests to its end point with the session of
 * the last login, makes XML answers into objects of the client's context path and other answers
 * into raw bytes, and turns an error answer (an {@link ErrorReturn} with an HTTP error status)
 * into the client's exception for its error code.
 */
public abstract class GDSWebServiceClient {

    /**
     * Subclasses can reach it directly, as well as through the getter and setter.
     */
    protected String endpoint;

    /**
     * relogin passes this to loginInternal. It stays null unless set.
     */
    private String clientString;
    private final MathWorksHttpClient httpClient;
    private ContentTypeBaseHandler responseHandler;
    /**
     * Null while there is no session. Every access goes through a synchronized method.
     */
    private SessionContext sessionContext;

    protected GDSWebServiceClient(ClientConfiguration clientConfiguration) {
        this(new MathWorksHttpClient(clientConfiguration));
    }

    protected GDSWebServiceClient(MathWorksHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getClientString() {
        return clientString;
    }

    public void setClientString(String clientString) {
        this.clientString = clientString;
    }

    public synchronized String getSessionId() {
        return sessionContext == null ? null : sessionContext.getSessionId();
    }

    public synchronized void setSessionId(String sessionId) {
        // A null id clears the session; any other id gets a fresh context.
        sessionContext = sessionId == null ? null : new SessionContext(Integer.MAX_VALUE / 60000, sessionId);
    }

    protected synchronized void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    synchronized boolean isReloginDue() {
        // False without a session; otherwise the context decides.
        return sessionContext != null && sessionContext.isReloginDue();
    }

    /**
     * Logs in again with the relogin token and tells the client of the new session.
     *
     * @return false when there is no token to log in with
     */
    synchronized boolean relogin() {
        final String token = getReloginToken();
        if (token == null) {
            return false;
        }
        // The id read next is whatever context the login left. Because the lock is reentrant, the
        // subclass's login can set that context from this thread.
        loginInternal(token, clientString);
        newSession(getSessionId());
        return true;
    }

    /** The package of the classes that the service's XML answers are made into. */
    protected abstract String getContextPath();

    protected abstract Object loginInternal(String loginToken, String clientString);

    protected abstract Object logoutInternal(String sessionId, String clientString);

    protected abstract void newSession(String sessionId);

    protected abstract String getReloginToken();

    protected abstract CloudMJSBaseException generateClientSideException(String errorString, RuntimeException exception);

    public GDSResponse executeRequestNew(HttpRequest request) {
        final HttpResponse response = httpClient.execute(request);
        // Example: a 404 answer throws the exception built from its error body, while a 200 or 204
        // answer is decoded and returned.
        if (response.getStatusCode() >= 400) {
            throw generateClientSideException(response);
        }
        return new GDSResponse(response.getStatusCode(), getResponseHandler().handleResponse(response));
    }

    /**
     * The body must parse as an ErrorReturn. If it does not, a MathWorksClientException is thrown
     * from here rather than returned.
     */
    private CloudMJSBaseException generateClientSideException(HttpResponse response) {
        ErrorReturn error;
        try {
            error = JAXB.unmarshal(response.getResponseBody(), ErrorReturn.class);
        } catch (DataBindingException e) {
            throw new MathWorksClientException("The service answered " + response.getStatusCode() + " without an error description", e);
        }
        // The service's message, status and error code are kept together. The error code and this
        // exception go to the subclass, which builds the exception that executeRequestNew throws.
        final MathWorksServiceException exception =
                new MathWorksServiceException(error.getMessage(), response.getStatusCode(), error.getErrorCode());
        return generateClientSideException(error.getErrorCode(), exception);
    }

    private synchronized ContentTypeBaseHandler getResponseHandler() {
        // Built on first use rather than in the constructor, so the subclass's getContextPath runs
        // only after the subclass is constructed. The lock keeps two threads from building it
        // twice.
        if (responseHandler == null) {
            responseHandler = new ContentTypeBaseHandler();
            responseHandler.setResponseHandler("application/xml", new GDSJaxbResponseHandler(getContextPath()));
            responseHandler.setResponseHandler("*/*", new RawByteResponseHandler());
        }
        return responseHandler;
    }
}
