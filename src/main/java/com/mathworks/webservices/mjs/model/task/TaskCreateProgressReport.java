/*
 * Labels progress while creating tasks, handing both counts unchanged to the shared progress
 * report.
 */
package com.mathworks.webservices.mjs.model.task;

/**
 * Progress of a vectorized task operation: tasks created out of the total.
 */
public class TaskCreateProgressReport extends com.mathworks.webservices.mjs.model.ProgressReport {

    public TaskCreateProgressReport(final long unitsCompleted, final long totalUnits) {
        super(unitsCompleted, totalUnits);
    }
}
