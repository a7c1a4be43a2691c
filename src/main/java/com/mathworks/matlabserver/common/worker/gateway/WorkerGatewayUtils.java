/*
 * Builds the WorkerGateway endpoint string for one worker.
 */
package com.mathworks.matlabserver.common.worker.gateway;

/**
 * Utilities for dealing with WorkerGateway.
 *
 */

public final class WorkerGatewayUtils {
    /**
     * Create the WorkerGateway internal API endpoint for the specified workerId.
     *
     * @param workerId MATLAB worker identifier
     * @param port WorkerGateway port
     * @param ipAddress ipAddress
     * @return WorkerGateway API endpoint for desired MATLAB worker
     */
    @Deprecated
    public static String getWorkerGatewayApiEndpoint(final String workerId, final int port, final String ipAddress) {
        // Joins the parts as given, with no encoding, under an http scheme and the fixed path
        // api/workergateway/workers, followed by workerId.
        return "http://" + ipAddress + ":" + port + "/api/workergateway/workers/" + workerId;
    }
}
