/*
 * Stand-in for the file web service client's error codes (the service is a server that can't be had here).
 */
package com.mathworks.webservices.gds.model;

public enum GDSErrorCode {
    AUTHENTICATION_ERROR,
    SESSION_ID_CANNOT_BE_EMPTY,
    SESSION_EXPIRED,
    SESSION_NOT_FOUND,
    RESOURCE_ALREADY_EXISTS,
    RESOURCE_DOES_NOT_EXIST,
    PARENT_RESOURCE_DOES_NOT_EXIST
}
