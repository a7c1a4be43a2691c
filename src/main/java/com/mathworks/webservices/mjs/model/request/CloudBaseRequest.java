/*
 * Abstract parent of every request type here, so each one carries the client string; subclasses
 * add only their own fields.
 */
package com.mathworks.webservices.mjs.model.request;

/**
 * What every request to the service carries: the string that names the client.
 */
public abstract class CloudBaseRequest {
    private String clientString;

    public String getClientString() {
        return clientString;
    }

    public void setClientString(String clientString) {
        this.clientString = clientString;
    }
}
