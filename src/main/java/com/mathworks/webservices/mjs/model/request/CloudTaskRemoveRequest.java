/*
 * Selects tasks to remove by an array of task metadata criteria, any one of which is enough for a
 * match.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.CloudTaskMetadata;

/**
 * Removes the tasks that match any of the criteria; removing all tasks must be allowed.
 */
public class CloudTaskRemoveRequest extends CloudBaseRequest {
    private CloudTaskMetadata[] cloudTaskMetadata;
    /**
     * A boxed Boolean, so it can stay null rather than false; it is the permission that removing
     * every task requires.
     */
    private Boolean allowRemoveAll;

    public CloudTaskMetadata[] getCloudTaskMetadata() {
        return cloudTaskMetadata;
    }

    public void setCloudTaskMetadata(CloudTaskMetadata[] cloudTaskMetadata) {
        this.cloudTaskMetadata = cloudTaskMetadata;
    }

    public Boolean getAllowRemoveAll() {
        return allowRemoveAll;
    }

    public void setAllowRemoveAll(Boolean allowRemoveAll) {
        this.allowRemoveAll = allowRemoveAll;
    }
}
