/*
 * A matcher whose matches method accepts every request; a subclass can narrow it by overriding
 * matches.
 */
package com.mathworks.matlabserver.webappcommon.utils;

import javax.servlet.ServletRequest;

/**
 * Selects the requests that the {@link NetworkChaosFilter} may fail. This one matches every
 * request.
 */
public class RequestMatcher {

    public boolean matches(ServletRequest request) {
        return true;
    }
}
