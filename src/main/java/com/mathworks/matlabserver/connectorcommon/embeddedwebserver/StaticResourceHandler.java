/*
 * A Jetty ResourceHandler that lets a request reach the base handler only when its path ends in a
 * slash or the extension helper allows it; folder listing follows the configured setting. A
 * forwarded request that nothing handled is answered with 404.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

import com.mathworks.matlabserver.connectorcommon.util.FileExtensionFilterHelper;

import java.io.IOException;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Serves a static root of the web server: files with an extension of the file extension white
 * list, and folders (their index.html, or a listing when directories may be listed). Other
 * requests are left to the next handler; a forward to this root has none, and is not found.
 */
class StaticResourceHandler extends ResourceHandler {

    private final FileExtensionFilterHelper fileExtensionFilterHelper =
            new FileExtensionFilterHelper(WebServerConfig.getFileExtensionWhiteList());

    StaticResourceHandler() {
        setDirectoriesListed(WebServerConfig.getDirectoriesListed());
    }

    @Override
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // A path ending in a slash goes to the base handler whatever it looks like, so /docs/ is
        // always passed on, while /docs/a.txt is passed on only if the helper allows it.
        if (target.endsWith("/") || fileExtensionFilterHelper.isAllowed(target)) {
            super.handle(target, baseRequest, request, response);
        }
        // A request that is not handled and not forwarded is left for the next handler. A forward
        // has no next handler to fall back on, so it gets 404 here.
        if (!baseRequest.isHandled() && baseRequest.getDispatcherType() == DispatcherType.FORWARD) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }
}
