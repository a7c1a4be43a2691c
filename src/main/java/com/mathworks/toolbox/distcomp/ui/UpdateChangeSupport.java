package com.mathworks.toolbox.distcomp.ui;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Provide support for an UpdateChangeListener.
 * Listeners implement UpdateChangeListener.
 *
 */

public final class UpdateChangeSupport {

    /**
     * Synchronized, insertion-ordered set of listeners. It is copied before
     * firing so that listeners may be added or removed during notification.
     */
    private Set<UpdateChangeListener> fUpdateChangeListeners =
        Collections.synchronizedSet(new LinkedHashSet<UpdateChangeListener>());

    /**
     * Send an update start message to all the listeners.
     */
    public void fireUpdateStarted() {
        // The copy keeps insertion order, so listeners are notified in the order they were added.
        final Set<UpdateChangeListener> listeners;
        synchronized (fUpdateChangeListeners) {
            listeners = new LinkedHashSet<UpdateChangeListener>(fUpdateChangeListeners);
        }

        for (UpdateChangeListener listener : listeners) {
            listener.updateStarted();
        }

        // Checked only with -ea. It fails if any listener was added or removed during the
        // callbacks, including by a listener itself.
        assert (listeners.equals(fUpdateChangeListeners)) : "The set has updated while firing.";
    }


    /**
     * Send an update finished message to all the listeners.
     */
    public void fireUpdateFinished() {
        final Set<UpdateChangeListener> listeners;
        synchronized (fUpdateChangeListeners) {
            listeners = new LinkedHashSet<UpdateChangeListener>(fUpdateChangeListeners);
        }

        for (UpdateChangeListener listener : listeners) {
            listener.updateFinished();
        }

        assert (listeners.equals(fUpdateChangeListeners)) : "The set has updated while firing.";
    }

    /**
     * Send an update cancelled message to all the listeners.
     */
    public void fireUpdateCanceled() {
        final Set<UpdateChangeListener> listeners;
        synchronized (fUpdateChangeListeners) {
            listeners = new LinkedHashSet<UpdateChangeListener>(fUpdateChangeListeners);
        }

        for (UpdateChangeListener listener : listeners) {
            listener.updateCanceled();
        }

        assert (listeners.equals(fUpdateChangeListeners)) : "The set has updated while firing.";
    }

    /**
     * Add a new update change listener. As it is a set, duplicates will not be
     * added.
     *
     * @param listener A new listener to listener to this model. If the listener
     *                 is already present, it will not be added twice.
     */
    public void addUpdateChangeListener(UpdateChangeListener listener) {
        // Equality uses the listener's equals/hashCode. Re-adding a present listener keeps its
        // original position in the notification order.
        fUpdateChangeListeners.add(listener);
    }

    /**
     * Remove a listener.
     *
     * @param listener An existing listener to remove from the model listener
     *                 list. If the listener is not present in the list, calling
     *                 this method has no effect.
     */
    public void removeUpdateChangeListener(UpdateChangeListener listener) {
        fUpdateChangeListeners.remove(listener);
    }
}
