/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): starts a cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class StartClusterRequest extends ClusterRequest {
    private String entitlementId;

    public StartClusterRequest(String token, String clusterId) {
        super(token, clusterId);
    }

    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }
}
