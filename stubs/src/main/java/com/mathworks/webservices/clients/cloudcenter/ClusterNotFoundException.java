/*
 * Stand-in for the host's cloud center web service client (not rebuilt here): the account has no cluster with the id asked for.
 */
package com.mathworks.webservices.clients.cloudcenter;

import com.mathworks.webservices.client.core.MathWorksServiceException;

public class ClusterNotFoundException extends MathWorksServiceException {
    public ClusterNotFoundException(String clusterId) {
        super("Cluster " + clusterId + " not found", 404, "CLUSTER_NOT_FOUND");
    }
}
