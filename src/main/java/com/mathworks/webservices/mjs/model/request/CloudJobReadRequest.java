/*
 * Has the same shape as the metadata read, but the answer carries full jobs with their content.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.CloudJobMetadata;

/**
 * Reads the jobs that match any of the criteria (all jobs without criteria).
 */
public class CloudJobReadRequest extends CloudBaseRequest {
    /**
     * Each element is one criterion; with none given, every job is read.
     */
    private CloudJobMetadata[] cloudJobMetadata;

    public CloudJobMetadata[] getCloudJobMetadata() {
        return cloudJobMetadata;
    }

    public void setCloudJobMetadata(CloudJobMetadata[] cloudJobMetadata) {
        this.cloudJobMetadata = cloudJobMetadata;
    }
}
