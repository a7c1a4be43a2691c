package com.mathworks.matlabserver.connectorcommon.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Matches requests against a comma-separated list of regular expressions, as the web server's
 * settings give them, e.g. "^/messageservice/json*,^/matlab/feval*".
 */
public final class RequestListMatcher {

    private RequestListMatcher() {
    }

    /**
     * The compiled expressions of the list; blank entries are skipped and null gives an empty
     * list.
     */
    public static List parseList(String list) {
        List patterns = new ArrayList();
        if (list != null) {
            for (String entry : list.split(",")) {
                if (entry.trim().length() > 0) {
                    patterns.add(Pattern.compile(entry.trim()));
                }
            }
        }
        return patterns;
    }

    /**
     * True when an expression of the list is found in the request's URI.
     */
    public static boolean matchesAny(List patterns, ServletRequest request) {
        String uri = request instanceof HttpServletRequest ? ((HttpServletRequest) request).getRequestURI() : null;
        for (Iterator iter = patterns.iterator(); iter.hasNext();) {
            Pattern pattern = (Pattern) iter.next();
            if (find(pattern, uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an expression of the list matches the whole remote address or host name of the
     * request (lists of allowed hosts).
     */
    public static boolean matchesAnyHost(List patterns, ServletRequest request) {
        for (Iterator iter = patterns.iterator(); iter.hasNext();) {
            Pattern pattern = (Pattern) iter.next();
            if (matches(pattern, request.getRemoteAddr()) || matches(pattern, request.getRemoteHost())) {
                return true;
            }
        }
        return false;
    }

    private static boolean find(Pattern pattern, String value) {
        return value != null && pattern.matcher(value).find();
    }

    private static boolean matches(Pattern pattern, String value) {
        return value != null && pattern.matcher(value).matches();
    }
}
