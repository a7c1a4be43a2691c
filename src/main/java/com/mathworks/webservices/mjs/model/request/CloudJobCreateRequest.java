/*
 * Wraps a single job, metadata and content together, whereas the update request takes an array of
 * jobs.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.job.CloudJob;

/**
 * Creates a job.
 */
public class CloudJobCreateRequest extends CloudBaseRequest {
    private CloudJob cloudJob;

    public CloudJob getCloudJob() {
        return cloudJob;
    }

    public void setCloudJob(CloudJob cloudJob) {
        this.cloudJob = cloudJob;
    }
}
