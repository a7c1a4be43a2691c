/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): registers the client with a cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceRequest;

public class RegisterWithClusterRequest extends MathWorksServiceRequest {
    private String clusterId;
    private String token;
    private String appCert;
    private String cloudCenterHost;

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

    public String getAppCert() {
        return appCert;
    }

    public void setAppCert(String appCert) {
        this.appCert = appCert;
    }

    public String getCloudCenterHost() {
        return cloudCenterHost;
    }

    public void setCloudCenterHost(String cloudCenterHost) {
        this.cloudCenterHost = cloudCenterHost;
    }
}
