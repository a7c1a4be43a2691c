/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): asks for the clusters of an account.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class DiscoverClustersRequest extends MathWorksServiceRequest {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
