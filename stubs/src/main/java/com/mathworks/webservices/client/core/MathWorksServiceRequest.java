/*
 * Stand-in for the host's web service client library (not rebuilt here): what every request tells the service about its caller.
 */
package com.mathworks.webservices.client.core;

public abstract class MathWorksServiceRequest {
    private String clientString;
    private String locale;

    public String getClientString() {
        return clientString;
    }

    public void setClientString(String clientString) {
        this.clientString = clientString;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
