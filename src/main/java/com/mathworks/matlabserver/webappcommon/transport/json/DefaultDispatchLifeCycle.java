/*
 * A JsonDispatcherLifeCycleService that only logs: before a dispatch it logs the servlet name, the
 * payload uuid and the request URI, and after it the servlet name and URI.
 */
package com.mathworks.matlabserver.webappcommon.transport.json;

import com.mathworks.matlabserver.jsonconverter.JsonRequestPayload;
import com.mathworks.matlabserver.jsonconverter.JsonResponsePayload;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The life cycle of a plain JSON servlet: nothing is added to the requests or taken from the
 * responses; each dispatch is logged at the fine level under the servlet's name.
 */
public class DefaultDispatchLifeCycle implements JsonDispatcherLifeCycleService {
    private static final Logger logger = Logger.getLogger(DefaultDispatchLifeCycle.class.getName());

    /**
     * Used only for its name in the log lines.
     */
    private final JsonServlet servlet;

    public DefaultDispatchLifeCycle(JsonServlet servlet) {
        this.servlet = servlet;
    }

    @Override
    public void preDispatch(HttpServletRequest request, JsonRequestPayload requestPayload) {
        // Needs a non-null payload; the message string is concatenated before the level check, so
        // it is built on every dispatch.
        logger.fine(servlet.getServletName() + " dispatches " + requestPayload.getUuid() + " of " + request.getRequestURI());
    }

    @Override
    public void postDispatch(HttpServletRequest request, JsonResponsePayload responsePayload) {
        // The response payload is never read, so a null one is accepted.
        logger.fine(servlet.getServletName() + " answered " + request.getRequestURI());
    }
}
