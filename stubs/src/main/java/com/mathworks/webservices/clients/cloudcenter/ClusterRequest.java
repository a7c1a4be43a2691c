/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): a request about one
 * cluster of an account.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public abstract class ClusterRequest extends MathWorksServiceRequest {
    private String token;
    private String clusterId;

    protected ClusterRequest() {
    }

    protected ClusterRequest(String token, String clusterId) {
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
}
