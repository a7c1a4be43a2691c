/*
 * Selects jobs to remove by an array of metadata criteria, any one of which is enough for a match.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;

/**
 * Removes the jobs that match any of the criteria; removing all jobs must be allowed.
 */
public class CloudJobRemoveRequest extends CloudBaseRequest {
    private CloudJobMetadata[] cloudJobMetadata;
    /**
     * A boxed Boolean, so it can stay null rather than false; it is the permission that removing
     * every job requires.
     */
    private Boolean allowRemoveAll;

    public CloudJobMetadata[] getCloudJobMetadata() {
        return cloudJobMetadata;
    }

    public void setCloudJobMetadata(CloudJobMetadata[] cloudJobMetadata) {
        this.cloudJobMetadata = cloudJobMetadata;
    }

    public Boolean getAllowRemoveAll() {
        return allowRemoveAll;
    }

    public void setAllowRemoveAll(Boolean allowRemoveAll) {
        this.allowRemoveAll = allowRemoveAll;
    }
}
