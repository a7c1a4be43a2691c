/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): one cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class ClusterInfoResponse extends CloudCenterResponse {
    private ClusterInfo info;

    public ClusterInfo getInfo() {
        return info;
    }

    public void setInfo(ClusterInfo info) {
        this.info = info;
    }
}
