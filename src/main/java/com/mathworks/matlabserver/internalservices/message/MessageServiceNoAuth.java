package com.mathworks.matlabserver.internalservices.message;

/**
 * Marker interface for message services that take messages before the user is authenticated.
 */
public interface MessageServiceNoAuth {
}
