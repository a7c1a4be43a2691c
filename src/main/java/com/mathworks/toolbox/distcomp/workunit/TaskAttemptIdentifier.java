/*
 * Immutable, serializable key for one run of a task, fit for hash maps and sets: two identifiers
 * are equal only when both the task id and the attempt number match, so separate attempts of one
 * task stay distinct.
 */
package com.mathworks.toolbox.distcomp.workunit;

import java.io.Serializable;

import net.jini.id.Uuid;

/**
 * One attempt to run a task: the task's id and the number of the attempt, from 1.
 */
public final class TaskAttemptIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Uuid fTaskID;
    private final int fAttempt;

    public TaskAttemptIdentifier(final Uuid taskID, final int attempt) {
        fTaskID = taskID;
        fAttempt = attempt;
    }

    public Uuid getTaskID() {
        return fTaskID;
    }

    public int getAttempt() {
        return fAttempt;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof TaskAttemptIdentifier && ((TaskAttemptIdentifier) other).fTaskID.equals(fTaskID)
            && ((TaskAttemptIdentifier) other).fAttempt == fAttempt;
    }

    @Override
    public int hashCode() {
        // Adds the attempt to 31 times the task id's hash, so attempts 1 and 2 of one task hash to
        // values one apart; overflow just wraps.
        return fTaskID.hashCode() * 31 + fAttempt;
    }

    @Override
    public String toString() {
        return fTaskID + " attempt " + fAttempt;
    }
}
