package com.mathworks.toolbox.distcomp.wsclients;

import com.mathworks.resources.parallel.cluster.webservices;
import com.mathworks.webservices.clients.cloudcenter.ClusterNotFoundException;

/**
 * An exception that is thrown when a web service returns a "cluster not found" message.
 */
public class WSClusterNotFoundException extends SimpleWebServiceException
{
    /**
     * Constructor
     * @param clusterNotFoundException exception to pass through
     */
    public WSClusterNotFoundException(
            final ClusterNotFoundException clusterNotFoundException)
    {
        // Uses a fixed cluster-not-found message; any detail the service gave stays on the chained
        // cause.
        super(new webservices.ClusterNotFound(), clusterNotFoundException);
    }
}
