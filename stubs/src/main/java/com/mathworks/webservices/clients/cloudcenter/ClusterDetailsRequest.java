/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): asks for the details of one cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class ClusterDetailsRequest extends MathWorksServiceRequest {
    private String clusterId;
    private String token;

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
