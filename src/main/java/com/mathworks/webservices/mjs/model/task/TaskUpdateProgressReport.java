/*
 * Labels progress while updating tasks, handing both counts unchanged to the shared progress
 * report.
 */
package com.mathworks.webservices.mjs.model.task;

/**
 * Progress of a vectorized task operation: tasks updated out of the total.
 */
public class TaskUpdateProgressReport extends com.mathworks.webservices.mjs.model.ProgressReport {

    public TaskUpdateProgressReport(final long unitsCompleted, final long totalUnits) {
        super(unitsCompleted, totalUnits);
    }
}
