/*
 * Fans each cloud-progress notification out to every registered CloudProgressListener. Each notify
 * method wraps the matching listener callback in an anonymous EventDispatcher, and notifyListeners
 * runs that dispatcher once per listener. A listener that throws is logged and skipped, so the
 * others still get the event. Listeners can be added or removed from any thread, even while a
 * notification is being delivered. The factory wraps one instance in a FilteringNotifier, which
 * decides which events reach this class.
 */
package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.mjs.client.Log;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudCenterState;
import com.mathworks.toolbox.distcomp.wsclients.cloudconsole.CloudConsoleClusterInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

/**
 * <p/>
 * A CloudProgressNotifier implementation which forwards all notifications to listeners.
 */
public final class PlainNotifier implements CloudProgressNotifier {

    /**
     * A copy-on-write set lets iteration run over a snapshot. Adding or removing a listener during
     * a dispatch cannot throw ConcurrentModificationException, and the change applies from the
     * next notification.
     */
    private final Set<CloudProgressListener> fListeners = new CopyOnWriteArraySet<CloudProgressListener>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener( CloudProgressListener listener ) {
        // A listener that is already present (by equals) is not added twice, so it receives each
        // event only once.
        fListeners.add( listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener( CloudProgressListener listener ) {
        fListeners.remove( listener );
    }

    //------
    //PRIVATE NONSTATIC METHODS
    //------

    private void notifyListeners( EventDispatcher dispatcher ) {
        // Listeners are called in turn on the caller's thread, so a slow listener delays every
        // listener after it.
        for ( CloudProgressListener l : fListeners ) {
            // Catching Throwable keeps one failing listener from stopping delivery to the rest. It
            // also keeps the failure from reaching the caller, which only sees the log entry.
            try {
                dispatcher.dispatch( l );
            } catch ( Throwable t ) {
                Log.LOGGER.log( Level.SEVERE, "Failed to notify listener of cloud progress.", t );
            }
        }
    }

    //------
    //PUBLIC INNER INTERFACES
    //------

    /**
     * Interface to use to dispatch an event to a CloudProgressListener.
     */
    public interface EventDispatcher {
        /**
         * @param listener the listener to dispatch the event to.
         */
        void dispatch( CloudProgressListener listener );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyClusterInfoReceived( final String secureClusterId, final CloudConsoleClusterInfo info ) {
        // The parameters are final so the anonymous dispatcher can capture them for each listener
        // call.
        notifyListeners( new EventDispatcher() {
            @Override
            public void dispatch( CloudProgressListener listener ) {
                listener.clusterInfoReceived( secureClusterId, info );
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyState( final String secureClusterId, final CloudCenterState state ) {
        notifyListeners( new EventDispatcher() {
            @Override public void dispatch( CloudProgressListener listener ) {
                listener.clusterState( secureClusterId, state );
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyHeadnodeConnected( final String secureClusterId, final JobManagerServiceInfo info ) {
        notifyListeners( new EventDispatcher() {
            @Override public void dispatch( CloudProgressListener listener ) {
                listener.headnodeConnected( secureClusterId, info );
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyCommunicationSuccess( final String secureClusterId ) {
        notifyListeners( new EventDispatcher() {
            @Override public void dispatch( CloudProgressListener listener ) {
                listener.communicationSuccess( secureClusterId );
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyWorkersRegistered( final String secureClusterId, final int workersRegistered,
                                         final int requestedWorkers ) {
        notifyListeners( new EventDispatcher() {
            @Override public void dispatch( CloudProgressListener listener ) {
                listener.workersRegistered( secureClusterId, workersRegistered, requestedWorkers );
            }
        } );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyError( final String secureClusterId, final String message ) {
        // Errors are delivered like any other event. Nothing here stops later notifications for
        // that cluster ID after an error.
        notifyListeners( new EventDispatcher() {
            @Override public void dispatch( CloudProgressListener listener ) {
                listener.cloudProgressError( secureClusterId, message );
            }
        } );
    }
}
