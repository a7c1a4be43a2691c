/*
 * Servlet filter that passes requests only when LocalhostCheckHelper allows them, unless the web
 * server config suppresses the check, and answers all other requests with 404.
 */
package com.mathworks.matlabserver.connector.filter;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.util.LocalhostCheckHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class LocalhostFilter implements Filter {
    @Override
    public void init(FilterConfig config) {
        // The check is enabled exactly when suppression is off; the whiteList init parameter is
        // null if the filter config omits it.
        LocalhostCheckHelper.initialize(!WebServerConfig.getSuppressLocalhostFilter(),
            config.getInitParameter("whiteList"), WebServerConfig.getHTTPPort());
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Suppression is re-read on every request, so a request passes whenever it is currently
        // set, even if the helper was initialized as enabled.
        if (WebServerConfig.getSuppressLocalhostFilter() || LocalhostCheckHelper.isAllowed(request)) {
            chain.doFilter(request, response);
        } else {
            HttpServletResponse httpResponse = (HttpServletResponse)response;
            httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
