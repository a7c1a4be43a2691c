/*
 * A servlet filter that passes a request on only when the extension helper allows its URI, or when
 * the URI ends in a slash and directory listing is on. Every other request is answered with 404
 * and never reaches the rest of the chain.
 */
package com.mathworks.matlabserver.connectorcommon.filter;

import com.mathworks.matlabserver.connectorcommon.embeddedwebserver.WebServerConfig;
import com.mathworks.matlabserver.connectorcommon.util.FileExtensionFilterHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Guards a folder of content that the web server serves: only files with an extension of the
 * file extension white list are served, folders only when directories may be listed. Any other
 * request gets 404.
 */
public class RequestFilter implements Filter {

    private FileExtensionFilterHelper fileExtensionFilterHelper;

    @Override
    public void init(FilterConfig filterConfig) {
        // The helper is built in init from the white list configured at that moment. The servlet
        // container calls init before any doFilter, so the field is set when requests arrive.
        fileExtensionFilterHelper = new FileExtensionFilterHelper(WebServerConfig.getFileExtensionWhiteList());
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        String uri = ((HttpServletRequest) request).getRequestURI();
        // Unlike the white list, which is fixed in init, the directory listing setting is read
        // again on every request.
        if (fileExtensionFilterHelper.isAllowed(uri) || (uri.endsWith("/") && WebServerConfig.getDirectoriesListed())) {
            chain.doFilter(request, response);
        } else {
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
