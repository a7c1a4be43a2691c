/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): stops a cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class StopClusterRequest extends ClusterRequest {

    public StopClusterRequest(String token, String clusterId) {
        super(token, clusterId);
    }
}
