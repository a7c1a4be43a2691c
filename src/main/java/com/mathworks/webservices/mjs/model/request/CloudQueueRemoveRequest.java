/*
 * Selects queues to remove by an array of queue metadata criteria, any one of which is enough for
 * a match.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.queue.CloudQueueMetadata;

/**
 * Removes the queues that match any of the criteria; removing all queues must be allowed.
 */
public class CloudQueueRemoveRequest extends CloudBaseRequest {
    /**
     * Each element names one queue by uuid; the setter keeps the caller's array, not a copy.
     */
    private CloudQueueMetadata[] cloudQueueMetadata;
    /**
     * A boxed Boolean, so it can stay null rather than false; it is the permission that removing
     * every queue requires.
     */
    private Boolean allowRemoveAll;

    public CloudQueueMetadata[] getCloudQueueMetadata() {
        return cloudQueueMetadata;
    }

    public void setCloudQueueMetadata(CloudQueueMetadata[] cloudQueueMetadata) {
        this.cloudQueueMetadata = cloudQueueMetadata;
    }

    public Boolean getAllowRemoveAll() {
        return allowRemoveAll;
    }

    public void setAllowRemoveAll(Boolean allowRemoveAll) {
        this.allowRemoveAll = allowRemoveAll;
    }
}
