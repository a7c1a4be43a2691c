/*
 * Jetty servlet context whose only constructor hands the caller's option flags unchanged to
 * ServletContextHandler, adding no behaviour of its own.
 */
package com.mathworks.matlabserver.connectorcommon.servlet;

import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * A context of the web server whose requests have HTTP sessions: created with the
 * {@link ServletContextHandler#SESSIONS} option (1).
 */
public class SessionContextHandler extends ServletContextHandler {

    public SessionContextHandler(int options) {
        super(options);
    }
}
