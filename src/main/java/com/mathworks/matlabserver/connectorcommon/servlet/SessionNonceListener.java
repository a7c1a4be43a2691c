/*
 * Removes the nonce registry kept for an HTTP session, keyed by its session id, when the container
 * destroys that session; session creation is ignored.
 */
package com.mathworks.matlabserver.connectorcommon.servlet;

import com.mathworks.matlabserver.connectorcommon.util.SessionNonceHelper;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Listens for HTTP session lifetime events and deregisters nonce registry if a session is destroyed.
 */
public class SessionNonceListener implements HttpSessionListener {

    @Override
    public void sessionCreated(HttpSessionEvent httpSessionEvent) {
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
        String sessionId = httpSessionEvent.getSession().getId();
        SessionNonceHelper.removeSessionRegistry(sessionId);
    }
}
