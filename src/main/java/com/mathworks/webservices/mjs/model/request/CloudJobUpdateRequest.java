/*
 * Carries the jobs to update and a reporter that is told of progress after each part the service
 * takes.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.ProgressReporter;
import com.mathworks.webservices.mjs.model.job.CloudJob;
import com.mathworks.webservices.mjs.model.job.JobUpdateProgressReport;

/**
 * Updates jobs, as many in each call as the service takes.
 */
public class CloudJobUpdateRequest extends CloudBaseRequest {
    /**
     * The whole set to update; it is sent in as many calls as the service needs, so its length can
     * exceed one call's limit.
     */
    private CloudJob[] cloudJobs;
    /**
     * Typed to JobUpdateProgressReport; its CONTINUE or ABORT answer decides whether the remaining
     * parts are sent.
     */
    private ProgressReporter<JobUpdateProgressReport> progressReporter;

    public CloudJob[] getCloudJobs() {
        return cloudJobs;
    }

    public void setCloudJobs(CloudJob[] cloudJobs) {
        this.cloudJobs = cloudJobs;
    }

    public ProgressReporter<JobUpdateProgressReport> getProgressReporter() {
        return progressReporter;
    }

    public void setProgressReporter(ProgressReporter<JobUpdateProgressReport> progressReporter) {
        this.progressReporter = progressReporter;
    }
}
