/*
 * Names the job to move down by its uuid; the queue is the client's own, so no queue uuid is
 * carried.
 */
package com.mathworks.webservices.mjs.model.request;

/**
 * Moves a job one place down in the client's queue.
 */
public class CloudQueueDemoteRequest extends CloudBaseRequest {
    private String jobUuid;

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }
}
