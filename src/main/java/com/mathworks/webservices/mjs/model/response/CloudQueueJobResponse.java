/*
 * Abstract base of the promote, demote and remove answers: the job acted on and the queue's job
 * uuids in their new order.
 */
package com.mathworks.webservices.mjs.model.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The job moved in or taken out of the queue, with the queue's jobs in their new order.
 */
public abstract class CloudQueueJobResponse {
    private String jobUuid;
    private List<String> queuedJobUuids;

    public String getJobUuid() {
        return jobUuid;
    }

    public void setJobUuid(String jobUuid) {
        this.jobUuid = jobUuid;
    }

    /**
     * Creates an empty list on first access, so an emptied queue reads as an empty list, never
     * null; the order of entries is the queue order.
     */
    public List<String> getQueuedJobUuids() {
        if (queuedJobUuids == null) {
            queuedJobUuids = new ArrayList<>();
        }
        return queuedJobUuids;
    }

    public void setQueuedJobUuids(List<String> queuedJobUuids) {
        this.queuedJobUuids = queuedJobUuids;
    }
}
