/*
 * Adds nothing to ProgressReport; its distinct type lets ProgressReporter and
 * CloudJobUpdateRequest be bound to job updates only.
 */
package com.mathworks.webservices.mjs.model.job;

/**
 * Progress of a job update: jobs updated out of the total.
 */
public class JobUpdateProgressReport extends com.mathworks.webservices.mjs.model.ProgressReport {

    public JobUpdateProgressReport(final long unitsCompleted, final long totalUnits) {
        super(unitsCompleted, totalUnits);
    }
}
