package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

/**
 * Enumeration which summarizes the progress state of the
 * cluster-creation process.  Note that the order of the
 * states in the definition below is important for the
 * purposes of deduplication.  This order represents an
 * idealised order in which events might occur.
 */
public enum CloudProgressState {
    /**
     * UNDEFINED:
     * The process has not yet been started.
     */
    UNDEFINED,

    /**
     * CLUSTER_INFO_RECEIVED:
     * As per {@link CloudProgressListener#clusterInfoReceived(String, CloudConsoleClusterInfo)}.
     */
    CLUSTER_INFO_RECEIVED,

    /**
     * CLUSTER_STATE:
     * The cloud console has reported a cluster state.
     *
     * @see CloudProgressListener#clusterState(String, CloudCenterState)
     */
    CLUSTER_STATE,

    /**
     * HEADNODE_CONNECTED:
     * As per {@link CloudProgressListener#headnodeConnected(String, JobManagerServiceInfo)}.
     */
    HEADNODE_CONNECTED,

    /**
     * COMMUNICATION_SUCCESS:
     * As per {@link CloudProgressListener#communicationSuccess(String)}.
     */
    COMMUNICATION_SUCCESS,

    /**
     * WORKERS_REGISTERED:
     * As per {@link CloudProgressListener#workersRegistered(String, int, int)}.
     */
    WORKERS_REGISTERED,

    /**
     * ERROR:
     * As per {@link CloudProgressListener#cloudProgressError(String, String)}.
     */
    ERROR;
}
