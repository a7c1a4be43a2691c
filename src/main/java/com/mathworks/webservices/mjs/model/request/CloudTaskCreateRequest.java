/*
 * Carries the tasks to create and a reporter that is told of progress after each part the service
 * takes.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.ProgressReporter;
import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.TaskCreateProgressReport;

/**
 * Creates tasks, as many in each call as the service takes.
 */
public class CloudTaskCreateRequest extends CloudBaseRequest {
    /**
     * The whole set to create; it is sent in as many calls as the service needs, so its length can
     * exceed one call's limit.
     */
    private CloudTask[] cloudTasks;
    /**
     * Typed to TaskCreateProgressReport; its CONTINUE or ABORT answer decides whether the
     * remaining parts are sent.
     */
    private ProgressReporter<TaskCreateProgressReport> progressReporter;

    public CloudTask[] getCloudTasks() {
        return cloudTasks;
    }

    public void setCloudTasks(CloudTask[] cloudTasks) {
        this.cloudTasks = cloudTasks;
    }

    public ProgressReporter<TaskCreateProgressReport> getProgressReporter() {
        return progressReporter;
    }

    public void setProgressReporter(ProgressReporter<TaskCreateProgressReport> progressReporter) {
        this.progressReporter = progressReporter;
    }
}
