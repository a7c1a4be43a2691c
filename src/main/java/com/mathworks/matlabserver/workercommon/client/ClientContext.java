/*
 * Keeps one process-wide slot for the context of the running eval. StreamingEvalSupport reads the
 * slot, and set and clear are plain writes that never check what the slot held before.
 */
package com.mathworks.matlabserver.workercommon.client;

/**
 * The context of the client whose eval MATLAB runs now. MATLAB runs one eval at a time, so there
 * is one current context for the process: it is set when an eval is submitted and cleared, on
 * whichever thread sees the eval finish, when it is done.
 */
public final class ClientContext {
    /**
     * Volatile so a value written on one thread is seen by readers on another thread; a second set
     * simply replaces the first.
     */
    private static volatile ClientContextInfo currentClientContext;

    private ClientContext() {
    }

    public static void setCurrentClientContext(ClientContextInfo clientContext) {
        currentClientContext = clientContext;
    }

    /** Null when no eval runs. */
    public static ClientContextInfo getCurrentClientContext() {
        return currentClientContext;
    }

    public static void clearCurrentClientContext() {
        currentClientContext = null;
    }
}
