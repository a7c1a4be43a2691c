package com.mathworks.matlabserver.connectorcommon.filter;

import com.mathworks.matlabserver.connectorcommon.util.SessionNonceHelper;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SessionNonceFilter
 *
 * This filter intercepts requests to provide session nonce integration.
 * It also sends 403 (forbidden) when a request is denied.
 *
 */
public class SessionNonceFilter implements Filter {

    private static final Logger logger = Logger.getLogger(SessionNonceFilter.class.getName());
    private SessionNonceHelper sessionNonceHelper;

    /**
     * Init method for this filter
     */
    public void init(FilterConfig filterConfig) {
        // The servlet container calls init before any doFilter, so the helper exists by the time
        // requests arrive.
        sessionNonceHelper = new SessionNonceHelper();
    }

    /**
     * Destroy method for this filter.
     */
    public void destroy() {
    }

    /**
     * Assumes HTTP requests and responses; any other kind fails on the casts. An allowed request
     * continues down the chain. A denied one gets 403 and the chain stops, so no later filter or
     * servlet sees it. The URI is logged only at the fine level.
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (sessionNonceHelper.isAllowed ((HttpServletRequest) request)) {
            // This request is allowed.
            chain.doFilter(request, response);
        }
        else {
            // SessionNonce validation failed. Reject the request.
            // Return 403 of this case.
            logger.fine("Request Denied:" + ((HttpServletRequest) request).getRequestURI());
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN);
        }
    }

}
