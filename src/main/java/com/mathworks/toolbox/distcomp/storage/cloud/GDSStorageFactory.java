/*
 * Bundles the connection details for storage in the cloud file service and is serialized to the
 * job manager, which makes its storage from them.
 */
package com.mathworks.toolbox.distcomp.storage.cloud;

import java.io.Serializable;

/**
 * What a job manager needs to make its storage in the cloud file service (GDS): the service's
 * end point, the sign-in token and the job queue. It travels to the job manager, which makes the
 * storage from it.
 */
public final class GDSStorageFactory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fEndPoint;
    private final String fLoginToken;
    private final String fQueueID;

    public GDSStorageFactory(final String endPoint, final String loginToken, final String queueID) {
        fEndPoint = endPoint;
        fLoginToken = loginToken;
        fQueueID = queueID;
    }

    @Override
    public String toString() {
        // Leaves out the login token, so a logged factory shows only its end point and queue.
        return "GDS storage at " + fEndPoint + " for queue " + fQueueID;
    }
}
