package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p/>
 * A CloudProgressNotifier that filters out duplicates and informational overstatements
 * from the underlying CloudProgressNotifier based on the way states can progress.
 * <p/>
 * A notification is forwarded when the cluster ID changes or the progress state
 * advances (in the order of {@link CloudProgressState}). Cluster-state notifications
 * are also forwarded when the cluster state advances, and worker-registration
 * notifications when the number of registered workers increases. Errors are always
 * forwarded.
 */
public final class FilteringNotifier implements CloudProgressNotifier {

    /**
     * The underlying notifier
     */
    private final CloudProgressNotifier fNotifier;
    /**
     * Guards the recorded last-notified state.
     */
    private final Lock fLock = new ReentrantLock();
    private String fLastNotifiedClusterId = "";
    /**
     * UNDEFINED is the first CloudProgressState constant, so every real progress state compares
     * greater than this starting value.
     */
    private CloudProgressState fLastNotifiedProgressState = CloudProgressState.UNDEFINED;
    private CloudCenterState fLastNotifiedClusterState = CloudCenterState.UNDEFINED;
    /**
     * Starting at 0 means the first worker report with a positive count is forwarded.
     */
    private int fLastNumWorkers = 0;

    /**
     * @param notifier is the concrete CloudProgressNotifier to which messages are forwarded.
     */
    public FilteringNotifier( CloudProgressNotifier notifier ) {
        // The assert only runs when assertions are enabled; without them a null notifier is
        // accepted and fails on first use.
        assert notifier != null : "The CloudProgressNotifier must not be null";
        fNotifier = notifier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener( CloudProgressListener listener ) {
        fNotifier.addListener( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener( CloudProgressListener listener ) {
        fNotifier.removeListener( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyClusterInfoReceived( String clusterId, CloudConsoleClusterInfo info ) {
        if ( checkShouldNotifyAndUpdate( clusterId, CloudProgressState.CLUSTER_INFO_RECEIVED ) ) {
            fNotifier.notifyClusterInfoReceived( clusterId, info );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyState( String clusterId, CloudCenterState state ) {
        if ( checkShouldNotifyAndUpdate( clusterId, CloudProgressState.CLUSTER_STATE, state ) ) {
            fNotifier.notifyState( clusterId, state );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyHeadnodeConnected( String clusterId, JobManagerServiceInfo info ) {
        if ( checkShouldNotifyAndUpdate( clusterId, CloudProgressState.HEADNODE_CONNECTED ) ) {
            fNotifier.notifyHeadnodeConnected( clusterId, info );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyCommunicationSuccess( String clusterId ) {
        if ( checkShouldNotifyAndUpdate( clusterId, CloudProgressState.COMMUNICATION_SUCCESS ) ) {
            fNotifier.notifyCommunicationSuccess( clusterId );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyWorkersRegistered( String clusterId, int workersRegistered, int requestedWorkers ) {
        if ( checkShouldNotifyAndUpdate( clusterId, CloudProgressState.WORKERS_REGISTERED, workersRegistered ) ) {
            fNotifier.notifyWorkersRegistered( clusterId, workersRegistered, requestedWorkers );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyError( String clusterId, String message ) {
        // Errors are always forwarded, without filtering.
        fNotifier.notifyError( clusterId, message );
    }

    //------
    //NONPUBLIC NONSTATIC METHODS
    //------

    /**
     * Checks whether a notification should be passed to the underlying notifier,
     * and then updates the recorded most recent notification if the event does
     * indeed represent "progress".
     *
     * @param clusterId     the cluster ID of the event.
     * @param progressState the progress state of the event.
     * @return true if the event should be forwarded.
     */
    private boolean checkShouldNotifyAndUpdate( String clusterId, CloudProgressState progressState ) {
        // The lock must be reentrant, because the overloads below hold it while calling this
        // method. That keeps the combined check and update of all fields atomic.
        fLock.lock();
        try {
            // We should notify for a new cluster or if we have progressed to a more advanced state.
            boolean shouldNotify = !clusterId.equals( fLastNotifiedClusterId ) || progressState.compareTo( fLastNotifiedProgressState ) > 0;
            // clusterId must not be null, because equals is called on it. Example: once cluster A
            // reaches WORKERS_REGISTERED, a later HEADNODE_CONNECTED for A is dropped. Any event
            // for cluster B passes and becomes the new baseline.
            if ( shouldNotify ) {
                fLastNotifiedClusterId = clusterId;
                fLastNotifiedProgressState = progressState;
            }
            return shouldNotify;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * @param clusterId     the cluster ID of the event.
     * @param progressState the progress state of the event.
     * @param clusterState  the reported cluster state.
     * @return true if the cluster-state is advanced from that previously recorded.
     */
    private boolean checkShouldNotifyAndUpdate( String clusterId, CloudProgressState progressState,
                                                CloudCenterState clusterState ) {
        fLock.lock();
        try {
            // We should notify if either this is a whole new progress-state
            // or we have progressed to a more advanced cluster-state
            boolean shouldNotify = checkShouldNotifyAndUpdate( clusterId, progressState )
                || ( clusterState.compareTo( fLastNotifiedClusterState ) > 0 );
            // If the progress check already passed, the cluster-state comparison is skipped by
            // short-circuiting. The stored cluster state is still overwritten here, even with a
            // lower state, so a new cluster resets the baseline. A repeated, equal cluster state
            // for the same cluster is dropped.
            if ( shouldNotify ) {
                fLastNotifiedClusterState = clusterState;
            }
            return shouldNotify;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * @param clusterId     the cluster ID of the event.
     * @param progressState the progress state of the event.
     * @param numWorkers    the number of registered workers.
     * @return true if the event should be forwarded.
     */
    private boolean checkShouldNotifyAndUpdate( String clusterId, CloudProgressState progressState, int numWorkers ) {
        fLock.lock();
        try {
            // We should notify if either this is a whole new progress-state
            // or the num workers we have notified as registered increases.
            boolean shouldNotify = checkShouldNotifyAndUpdate( clusterId, progressState )
                || ( numWorkers > fLastNumWorkers );
            // Example: for the same cluster at WORKERS_REGISTERED, reports of 2, 2, 3 forward 2
            // and 3 only. A report of 1 for a new cluster passes and lowers the baseline to 1.
            if ( shouldNotify ) {
                fLastNumWorkers = numWorkers;
            }
            return shouldNotify;
        } finally {
            fLock.unlock();
        }
    }
}
