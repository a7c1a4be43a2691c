/*
 * Forwards GET requests into another servlet context. init reads three init parameters, each with
 * one trailing slash trimmed. doGet strips fromContextPath from the request URI, puts
 * toContextUriPrefix in front, and dispatches to toContextPath.
 */
package com.mathworks.matlabserver.connectorcommon.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.DefaultServlet;

/**
 * This servlet forwards requests whose URI starts with fromContextPath to the context toContextPath,
 * putting toContextUriPrefix in front of the remaining URI.
 *
 */
public class ForwardContextServlet extends DefaultServlet {
    
    private String fromContextPath;
    
    private String toContextPath;
    
    private String toContextUriPrefix;

    @Override
    public void init() throws UnavailableException {
        // The superclass init runs first so that getServletConfig returns the configuration used
        // by getPath.
        super.init();
        
        // initialize parameters

        fromContextPath = getPath("fromContextPath");
        
        toContextPath = getPath("toContextPath");
        
        toContextUriPrefix = getPath("toContextUriPrefix");
    }

    @Override
    protected void doGet (HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String uri = req.getRequestURI();
        
        // replaceFirst treats its first argument as a regular expression. Example: with
        // fromContextPath "/a", prefix "/p" and URI "/a/b/c", the URI becomes "/b/c" and the
        // target is "/p/b/c". With an empty fromContextPath the pattern is "/", which leaves the
        // URI unchanged.
        uri = uri.replaceFirst(fromContextPath+"/", "/");
        getServletContext().getContext(toContextPath).getRequestDispatcher(toContextUriPrefix+uri).forward(req, resp);
    }

    /**
     * A missing parameter becomes "". Only one trailing slash is removed, so "/app/" gives "/app"
     * and "/" gives "".
     */
    private String getPath(String parameterName) {
        String path = getServletConfig().getInitParameter(parameterName);
        path = (path != null) ? String.valueOf(path) : "";
        return path.endsWith("/") ? path.substring(0, path.length()-1) : path;
    }
}
