/*
 * Extends the job manager view with the outcome of the version and communication tests taken when
 * it was found.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

/**
 * A job manager with the results of the tests made when the client found it: whether its version
 * suits the client and whether the client can reach it and it can reach the client.
 */
public interface TestedJobManager extends JobManagerLocal {

    /** @return true when all the tests passed */
    boolean isOk();

    boolean isVersionOk();

    boolean isOneWayCommunicationOk();

    boolean isTwoWayCommunicationOk();
}
