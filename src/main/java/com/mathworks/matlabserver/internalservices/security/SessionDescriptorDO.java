/*
 * Serializable data type with no fields of its own beyond a serial version.
 */
package com.mathworks.matlabserver.internalservices.security;

import java.io.Serializable;

/**
 * Describes one active session.
 */
public class SessionDescriptorDO implements Serializable {

    private static final long serialVersionUID = 1L;
}
