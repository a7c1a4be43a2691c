/*
 * Immutable holder of the four values that name one attempt of a map or reduce task. It only
 * stores them, with no validation, and compares by identity because equals is not overridden.
 */
package com.mathworks.toolbox.parallel.mapreduce;

/**
 * The numeric parts of a Hadoop task attempt: job, task type, task and attempt.
 */
public final class HadoopTaskAttemptID {

    public enum TaskType {
        MAP, REDUCE
    }

    private final int fJobID;
    private final TaskType fTaskType;
    private final int fTaskID;
    private final int fAttemptID;

    public HadoopTaskAttemptID(int jobID, TaskType taskType, int taskID, int attemptID) {
        fJobID = jobID;
        fTaskType = taskType;
        fTaskID = taskID;
        fAttemptID = attemptID;
    }

    public int getJobID() {
        return fJobID;
    }

    public TaskType getTaskType() {
        return fTaskType;
    }

    public int getTaskID() {
        return fTaskID;
    }

    public int getAttemptID() {
        return fAttemptID;
    }
}
