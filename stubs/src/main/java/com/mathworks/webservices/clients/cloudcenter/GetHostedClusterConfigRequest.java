/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): asks for the defaults of hosted clusters.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class GetHostedClusterConfigRequest extends MathWorksServiceRequest {
    private String token;
    private String release;

    public String getToken() {
        return token;
    }

    public GetHostedClusterConfigRequest withToken(String token) {
        this.token = token;
        return this;
    }

    public GetHostedClusterConfigRequest withRelease(String release) {
        this.release = release;
        return this;
    }
}
