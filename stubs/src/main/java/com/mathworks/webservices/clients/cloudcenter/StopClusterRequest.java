/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): stops a cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class StopClusterRequest extends MathWorksServiceRequest {
    private String token;
    private String clusterId;

    public StopClusterRequest() {
    }

    public StopClusterRequest(String token, String clusterId) {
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
