/*
 * Per-thread holders for the current HTTP request and response, set and read through static
 * methods. Each thread sees only what it set itself, so a value set on the servlet thread is not
 * visible to other threads.
 */
package com.mathworks.matlabserver.webappcommon.transport.json;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP request and response that the current thread is serving, for the services that the
 * JSON servlet dispatches to.
 */
public final class RequestContext {
    /**
     * One slot per thread; a value left set stays with a reused thread until it is replaced or set
     * to null.
     */
    private static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<HttpServletRequest>();
    private static final ThreadLocal<HttpServletResponse> response = new ThreadLocal<HttpServletResponse>();

    private RequestContext() {
    }

    public static HttpServletRequest getRequest() {
        return request.get();
    }

    /**
     * Null clears it.
     */
    public static void setRequest(HttpServletRequest httpServletRequest) {
        request.set(httpServletRequest);
    }

    public static HttpServletResponse getResponse() {
        return response.get();
    }

    public static void setResponse(HttpServletResponse httpServletResponse) {
        response.set(httpServletResponse);
    }
}
