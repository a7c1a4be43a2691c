/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): deletes a cluster.
 */
package com.mathworks.webservices.clients.cloudcenter;

public class DeleteClusterRequest extends ClusterRequest {

    public DeleteClusterRequest(String token, String clusterId) {
        super(token, clusterId);
    }
}
