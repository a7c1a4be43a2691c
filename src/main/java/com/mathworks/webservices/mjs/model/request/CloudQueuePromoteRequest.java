/*
 * Names the job to move up by its uuid; the queue is the client's own, so no queue uuid is
 * carried.
 */
package com.mathworks.webservices.mjs.model.request;

/**
 * Moves a job one place up in the client's queue.
 */
public class CloudQueuePromoteRequest extends CloudBaseRequest {
    private String jobUuid;

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }
}
