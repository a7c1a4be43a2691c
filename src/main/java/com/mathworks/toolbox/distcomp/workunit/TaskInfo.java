/*
 * Immutable, serializable record that keeps an attempt's identifier together with the worker name
 * and error text, so one failure can be reported as a unit.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

/**
 * One failed attempt to run a task: the attempt, the worker it ran on and why it failed.
 */
public class TaskInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds both the task and the attempt number, so several failure records of one task stay
     * distinct.
     */
    private final TaskAttemptIdentifier fAttempt;
    private final String fWorkerName;
    private final String fErrorMessage;

    public TaskInfo(final TaskAttemptIdentifier attempt, final String workerName, final String errorMessage) {
        fAttempt = attempt;
        fWorkerName = workerName;
        fErrorMessage = errorMessage;
    }

    public TaskAttemptIdentifier getAttempt() {
        return fAttempt;
    }

    public String getWorkerName() {
        return fWorkerName;
    }

    public String getErrorMessage() {
        return fErrorMessage;
    }
}
