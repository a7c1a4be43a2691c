/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the clusters of an account.
 */
package com.mathworks.webservices.clients.cloudcenter;

import java.util.List;

public class DiscoverClustersResponse extends CloudCenterResponse {
    private List<ClusterInfo> clusterList;

    public List<ClusterInfo> getClusterList() {
        return clusterList;
    }

    public void setClusterList(List<ClusterInfo> clusterList) {
        this.clusterList = clusterList;
    }
}
