/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): registers the client with a cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class RegisterWithClusterRequest extends ClusterRequest {
    private String appCert;
    private String cloudCenterHost;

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
