package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

/**
 * A CloudProgressListener receives notification about the cluster creation and
 * startup process.
 */
public interface CloudProgressListener {

    /**
     * Called with basic plain-text info acquired immediately upon
     * completion of a successful cluster create, restore or resize
     * operation.
     *
     * @param secureInstanceId The secure cluster instance ID for which this call applies.
     * @param info             The CloudConsoleClusterInfo instance.
     */
    public void clusterInfoReceived( String secureInstanceId, CloudConsoleClusterInfo info );

    /**
     * Called whenever the state of the cluster changes.
     * These states represent the "current understanding" of the state of the cluster.
     *
     * @param secureInstanceId The secure cluster instance ID for which this call applies.
     * @param newState         The new CloudCenterState.
     */
    public void clusterState( String secureInstanceId, CloudCenterState newState );

    /**
     * Called when the headnode's JobManager service has been connected.
     *
     * @param secureInstanceId The secure cluster instance ID for which this call applies.
     * @param info             The JobManagerServiceInfo instance.
     */
    public void headnodeConnected( String secureInstanceId, JobManagerServiceInfo info );

    /**
     * Called when the client successfully runs the isUsingSecureCommunication() call
     * to the JobManager service instance, implying that the connection to the service
     * has been made without problems in name resolution or authentication, and that the latter
     * can be performed.
     *
     * @param secureInstanceId The secure cluster instance ID for which this call applies.
     */
    public void communicationSuccess( String secureInstanceId );

    /**
     * Called when workers have been found registered
     * to the jobmanager service with no error.
     *
     * @param secureInstanceId   The secure cluster instance ID for which this call applies.
     * @param workersRegistered  The number of registered workers.
     * @param requestedWorkers   The requested number of workers.
     */
    public void workersRegistered( String secureInstanceId, int workersRegistered, int requestedWorkers );

    /**
     * Called when an error has occurred in the overall process.
     * <p/>
     * Once this callback is made, listening for notifications on the given
     * secureId should cease, as the underlying communication pipeline has failed.
     *
     * @param secureInstanceId The secure cluster instance ID for which this call applies.
     * @param message          The string message that should be shown to the user.
     */
    public void cloudProgressError( String secureInstanceId, String message );
}
