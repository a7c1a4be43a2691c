package com.mathworks.matlabserver.internalservices.security;

/**
 * Describes one active session.
 */
public class SessionDescriptorDO {

    private static final long serialVersionUID = 1L;
}
