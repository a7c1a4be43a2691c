/*
 * Holds a shared string fault code naming an invalid request.
 */
package com.mathworks.matlabserver.authority.api.common;

public class ServiceFaultCodes {
    public static final String INVALID_REQUEST = "InvalidRequest";
}
