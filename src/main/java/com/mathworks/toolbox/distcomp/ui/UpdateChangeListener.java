package com.mathworks.toolbox.distcomp.ui;

/**
 * A listener to an update.
 * Implemented by model components.
 *
 */

public interface UpdateChangeListener {

    /**
     * Notification that an update has started.
     * This should be used to engage a "busy" UI state.
     */
    public void updateStarted();

    /**
     * Notification that an update has finished successfully.
     * This should be used to engage an "idle" UI state.
     */
    public void updateFinished();

    /**
     * Notification that an update has been cancelled.
     * This should be used to engage an "idle" UI state.
     */
    public void updateCanceled();
}
