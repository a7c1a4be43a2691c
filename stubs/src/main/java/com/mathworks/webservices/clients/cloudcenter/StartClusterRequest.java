/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): starts a cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class StartClusterRequest extends MathWorksServiceRequest {
    private String token;
    private String clusterId;
    private String entitlementId;

    public StartClusterRequest() {
    }

    public StartClusterRequest(String token, String clusterId) {
        this.token = token;
        this.clusterId = clusterId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getEntitlementId() {
        return entitlementId;
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }
}
