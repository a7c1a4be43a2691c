/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): asks for a hosted cluster by name.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class GetHostedClusterInfoRequest extends MathWorksServiceRequest {
    private String token;
    private String name;
    private String entitlementId;
    private String release;

    public String getToken() {
        return token;
    }

    public GetHostedClusterInfoRequest withToken(String token) {
        this.token = token;
        return this;
    }

    public String getName() {
        return name;
    }

    public GetHostedClusterInfoRequest withName(String name) {
        this.name = name;
        return this;
    }

    public GetHostedClusterInfoRequest withEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
        return this;
    }

    public GetHostedClusterInfoRequest withRelease(String release) {
        this.release = release;
        return this;
    }
}
