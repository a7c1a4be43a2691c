package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

/**
 * Interface for receiving cluster lifecycle notifications.
 */
public interface CloudProgressNotifier {

    /**
     * Add a CloudProgressListener to receive notifications.
     *
     * @param listener The CloudProgressListener that will receive notifications.
     */
    public void addListener( CloudProgressListener listener );

    /**
     * Remove a registered CloudProgressListener.
     *
     * @param listener The CloudProgressListener that will no longer receive notifications.
     */
    public void removeListener( CloudProgressListener listener );


    /**
     * Notify that cluster info has been received.
     *
     * @param secureInstanceId the secure cluster instance ID.
     * @param info             the received cluster info.
     */
    public void notifyClusterInfoReceived( String secureInstanceId, CloudConsoleClusterInfo info );


    /**
     * Notify the current cluster state.
     *
     * @param secureInstanceId the secure cluster instance ID.
     * @param state            the cluster state.
     */
    public void notifyState( String secureInstanceId, CloudCenterState state );


    /**
     * Notify that the headnode has been connected.
     *
     * @param secureInstanceId the secure cluster instance ID.
     * @param info             the JobManager service info.
     */
    public void notifyHeadnodeConnected( String secureInstanceId, JobManagerServiceInfo info );


    /**
     * Notify that communication with the service succeeded.
     *
     * @param secureInstanceId the secure cluster instance ID.
     */
    public void notifyCommunicationSuccess( String secureInstanceId );


    /**
     * Notify the number of registered workers.
     *
     * @param secureInstanceId  the secure cluster instance ID.
     * @param workersRegistered the number of registered workers.
     * @param requestedWorkers  the requested number of workers.
     */
    public void notifyWorkersRegistered( String secureInstanceId, int workersRegistered, int requestedWorkers );

    /**
     * Notify an error.
     *
     * @param secureInstanceId the secure cluster instance ID.
     * @param message          the error message.
     */
    public void notifyError( String secureInstanceId, String message );

}
