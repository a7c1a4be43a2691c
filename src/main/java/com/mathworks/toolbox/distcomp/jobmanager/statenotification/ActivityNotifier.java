package com.mathworks.toolbox.distcomp.jobmanager.statenotification;

/**
 * ActivityNotifier is a Runnable responsible for deciding whether a busy or
 * idle update should be sent out to the backend and if so, sends it.
 */
public interface ActivityNotifier extends Runnable {
    /**
     * Schedules a busy notification to be sent as soon as possible, subject to
     * any corner cases (e.g. being rate-limited).
     */
    void notifyBusy();
}
