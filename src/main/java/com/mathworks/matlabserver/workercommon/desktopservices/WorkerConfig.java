/*
 * Holds the timeout, 297 seconds unless set, that the services wait for each MATLAB reply.
 */
package com.mathworks.matlabserver.workercommon.desktopservices;

public class WorkerConfig {
    private int executionTimeoutSeconds = 297;
    public int getExecutionTimeoutSeconds() {
        return executionTimeoutSeconds;
    }

    public void setExecutionTimeoutSeconds(int perusedExecutionTimeoutSeconds) {
        executionTimeoutSeconds = perusedExecutionTimeoutSeconds;
    }
}
