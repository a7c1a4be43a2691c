package com.mathworks.webservices.mjs.model.request;

/**
 * Ends the session.
 */
public class CloudLogoutRequest extends CloudBaseRequest {
}
