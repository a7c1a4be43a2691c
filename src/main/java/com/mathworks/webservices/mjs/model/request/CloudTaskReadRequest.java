/*
 * Has the same shape as the task metadata read, but the answer carries full tasks rather than
 * metadata only.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;

/**
 * Reads the tasks that match any of the criteria.
 */
public class CloudTaskReadRequest extends CloudBaseRequest {
    /**
     * Each element is one criterion, and a task matches if it fits any of them.
     */
    private CloudTaskMetadata[] cloudTaskMetadata;

    public CloudTaskMetadata[] getCloudTaskMetadata() {
        return cloudTaskMetadata;
    }

    public void setCloudTaskMetadata(CloudTaskMetadata[] cloudTaskMetadata) {
        this.cloudTaskMetadata = cloudTaskMetadata;
    }
}
