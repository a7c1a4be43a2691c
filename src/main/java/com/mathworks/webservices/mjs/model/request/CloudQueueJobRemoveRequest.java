/*
 * Names the job to take out by its uuid; the queue is the client's own, so no queue uuid is
 * carried.
 */
package com.mathworks.webservices.mjs.model.request;

/**
 * Takes a job out of the client's queue.
 */
public class CloudQueueJobRemoveRequest extends CloudBaseRequest {
    private String jobUuid;

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }
}
