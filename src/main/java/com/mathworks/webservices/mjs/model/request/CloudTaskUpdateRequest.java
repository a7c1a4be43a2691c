/*
 * Carries the tasks to update and a reporter that is told of progress after each part the service
 * takes.
 */
package com.mathworks.webservices.mjs.model.request;

import com.mathworks.webservices.mjs.model.ProgressReporter;
import com.mathworks.webservices.mjs.model.task.CloudTask;
import com.mathworks.webservices.mjs.model.task.TaskUpdateProgressReport;

/**
 * Updates tasks, as many in each call as the service takes.
 */
public class CloudTaskUpdateRequest extends CloudBaseRequest {
    /**
     * The whole set to update; it is sent in as many calls as the service needs, so its length can
     * exceed one call's limit.
     */
    private CloudTask[] cloudTasks;
    /**
     * Typed to TaskUpdateProgressReport; its CONTINUE or ABORT answer decides whether the
     * remaining parts are sent.
     */
    private ProgressReporter<TaskUpdateProgressReport> progressReporter;

    public CloudTask[] getCloudTasks() {
        return cloudTasks;
    }

    public void setCloudTasks(CloudTask[] cloudTasks) {
        this.cloudTasks = cloudTasks;
    }

    public ProgressReporter<TaskUpdateProgressReport> getProgressReporter() {
        return progressReporter;
    }

    public void setProgressReporter(ProgressReporter<TaskUpdateProgressReport> progressReporter) {
        this.progressReporter = progressReporter;
    }
}
