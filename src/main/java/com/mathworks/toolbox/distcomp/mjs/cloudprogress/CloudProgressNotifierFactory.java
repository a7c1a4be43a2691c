package com.mathworks.toolbox.distcomp.mjs.cloudprogress;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class CloudProgressNotifierFactory {

    private static CloudProgressNotifier sNotifier = null;
    private static final Set<CloudCreationListener> LISTENERS = new CopyOnWriteArraySet<CloudCreationListener>();

    private CloudProgressNotifierFactory() {
        // Do nothing
    }

    /**
     * @param l the listener to add.
     */
    public static void addListener( CloudCreationListener l ) {
        LISTENERS.add( l );
    }

    /**
     * @param l the listener to remove.
     */
    public static void removeListener( CloudCreationListener l ) {
        LISTENERS.remove( l );
    }

    /**
     * Return the shared notifier, creating it on first use, and pass it to all
     * registered CloudCreationListeners.
     *
     * @return the shared CloudProgressNotifier.
     */
    public static synchronized CloudProgressNotifier createCloudProgressNotifier() {
        // The notifier is created once, under the class lock, and every later call returns that
        // same instance.
        if ( sNotifier == null ) {
            sNotifier = new FilteringNotifier( new PlainNotifier() );
        }
        // Listeners are told on every call, not only on first creation, so one listener may
        // receive the same notifier many times.
        for ( CloudCreationListener l : LISTENERS ) {
            l.cloudCreated( sNotifier );
        }
        return sNotifier;
    }

}
