/*
 * Immutable pair of an HTTP status code and the object made from the answer body.
 */
package com.mathworks.webservices.mjs.core;

/**
 * An answer of the service, made into an object by the client's response handler.
 */
public class GDSResponse {

    private final int statusCode;
    /**
     * Its type depends on the answer's content type: the JAXB handler's object for XML, otherwise
     * the raw byte handler's result.
     */
    private final Object responsePayload;

    public GDSResponse(int statusCode, Object responsePayload) {
        this.statusCode = statusCode;
        this.responsePayload = responsePayload;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getResponsePayload() {
        return responsePayload;
    }
}
