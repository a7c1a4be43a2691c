/*
 * Immutable snapshot of a job's state string, its task counts, and its arrays of task IDs and
 * error messages. Arrays are copied on the way in and on the way out, and null arrays become
 * shared empty arrays. The state string drives the done, finished and running checks. compareTo
 * ranks models through a private StateSortOrder, which is derived from the state and from whether
 * any tasks finished with an error.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.Arrays;

/**
 * Immutable model of the state of a job.
 * All provided arrays are copied on construction and only copies are returned.
 */
public final class JobStateModel implements Comparable<JobStateModel>{
    /**
     * Compared as an exact, case-sensitive string; any value other than pending, queued, running,
     * finished or failed gets the UNKNOWN rank.
     */
    private final String fState;
    
    /**
     * Counts are stored as given; within this class only the with-error and with-warnings counts
     * change behaviour, through hasErrors and hasWarnings.
     */
    private final int fTotalTasks;
    private final int fPendingTasks;
    private final int fRunningTasks;
    private final int fFinishedTasks;
    
    private final int fFinishedTasksNoError;
    private final int fFinishedTasksWithError;
    private final int fFinishedTasksWithWarnings;
    
    private final int[] fErroredTaskIDs;
    private final String[] fErrorMessages;
    
    private final int[] fTaskIDsWithWarnings;
    
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final int[] EMPTY_INT_ARRAY = new int[0];
    
    public JobStateModel(String state, int totalTasks, int pendingTasks, int runningTasks,
                         int finishedTasks, int finishedTasksNoError, int finishedTasksWithError, 
                         int finishedTasksWithWarnings,
                         int[] erroredTaskIDs, String[] errorMessages, int[] taskIDsWithWarnings) {
        fState = state;
        
        fTotalTasks = totalTasks;
        fPendingTasks = pendingTasks;
        fRunningTasks = runningTasks;
        fFinishedTasks = finishedTasks;
        
        fFinishedTasksNoError = finishedTasksNoError;
        fFinishedTasksWithError = finishedTasksWithError;
        fFinishedTasksWithWarnings = finishedTasksWithWarnings;
        
        // Copying means a caller that later edits its own array does not change this model; null
        // becomes the shared empty array, which can be shared because a zero-length array has no
        // elements to change.
        if (erroredTaskIDs == null) {
            fErroredTaskIDs = EMPTY_INT_ARRAY;
        } else {
            fErroredTaskIDs = Arrays.copyOf(erroredTaskIDs, erroredTaskIDs.length);
        }
        
        if (errorMessages == null) {
            fErrorMessages = EMPTY_STRING_ARRAY;
        } else {
            fErrorMessages = Arrays.copyOf(errorMessages, errorMessages.length);
        }
        
        if (taskIDsWithWarnings == null) {
            fTaskIDsWithWarnings = EMPTY_INT_ARRAY;
        } else {
            fTaskIDsWithWarnings = Arrays.copyOf(taskIDsWithWarnings, taskIDsWithWarnings.length);
        }
    }

    String getState() {
        return fState;
    }

    int getTotalTasks() {
        return fTotalTasks;
    }

    int getPendingTasks() {
        return fPendingTasks;
    }

    int getRunningTasks() {
        return fRunningTasks;
    }

    int getFinishedTasks() {
        return fFinishedTasks;
    }

    int getFinishedTasksNoError() {
        return fFinishedTasksNoError;
    }

    int getFinishedTasksWithError() {
        return fFinishedTasksWithError;
    }

    int getFinishedTasksWithWarnings() {
        return fFinishedTasksWithWarnings;
    }

    /**
     * After construction the field is never null, so this returns a copy of the stored IDs; for a
     * model built with null, the copy has length zero.
     */
    int[] getErroredTaskIDs() {
        // Return a defensive copy so callers cannot modify the internal array.
        if (fErroredTaskIDs == null) {
            return EMPTY_INT_ARRAY;
        } else {
            return Arrays.copyOf(fErroredTaskIDs, fErroredTaskIDs.length);
        }
    }

    int[] getTaskIDsWithWarnings() {
        // Return a defensive copy so callers cannot modify the internal array.
        if (fTaskIDsWithWarnings == null) {
            return EMPTY_INT_ARRAY;
        } else {
            return Arrays.copyOf(fTaskIDsWithWarnings, fTaskIDsWithWarnings.length);
        }
    }

    String[] getErrorMessages() {
        // Return a defensive copy so callers cannot modify the internal array.
        if (fErrorMessages == null) {
            return EMPTY_STRING_ARRAY;
        } else {
            return Arrays.copyOf(fErrorMessages, fErrorMessages.length);
        }
    }
    
    /**
     * Errors are judged only by the count of tasks finished with an error, so a count of 0 gives
     * false and 1 gives true, whatever the state.
     */
    boolean hasErrors() {
        return fFinishedTasksWithError > 0;
    }
    
    boolean hasWarnings() {
        return fFinishedTasksWithWarnings > 0;
    }
    
    /**
     * getState() must be non-null because equals is called on it; "failed" counts as done but not
     * as finished.
     */
    boolean isDone() {
        return getState().equals("finished") || getState().equals("failed");
    }
    
    boolean isFinished() {
        return getState().equals("finished");
    }
    
    boolean isRunning() {
        return getState().equals("running");
    }
    
    /**
     * Gives, for example, "finished with error" when at least one task finished with an error, and
     * otherwise the bare state, such as "queued".
     */
    public String toString() {
        String stringRepresentation = getState();
        
        if (hasErrors()) {
            stringRepresentation += " with error";
        }
        
        return stringRepresentation;
    }

    /**
     * Note: this class has a natural ordering that is inconsistent with equals.
     * (That is, compareTo may return 0 when the two job state models do not equal.) 
     * {@inheritDoc}
     */
    public int compareTo(JobStateModel jobStateModel) {
        // Only the rank indices decide the result: a running model with errors (index 3) compared
        // with a finished model without errors (index 4) gives -1.
        if (this.getStateSortOrder().getIndex() > jobStateModel.getStateSortOrder().getIndex() ) {
            return 1;
        } else if (this.getStateSortOrder().getIndex() < jobStateModel.getStateSortOrder().getIndex() ) {
            return -1;
        } else {
            return 0;
        }
    }
    
    /**
     * Error status splits only running and finished into two ranks each; a failed job ranks as
     * FAILED whatever its counts.
     */
    private StateSortOrder getStateSortOrder() {
        if (getState().equals("pending")) {
            return StateSortOrder.PENDING;
        } else if (getState().equals("queued")) {
            return StateSortOrder.QUEUED;
        } else if (getState().equals("running")) {
            if (hasErrors()) {
                return StateSortOrder.RUNNING_WITH_ERRORS;
            }

            return StateSortOrder.RUNNING;
        } else if (getState().equals("finished")) {
            if (hasErrors()) {
                return StateSortOrder.FINISHED_WITH_ERRORS;
            }

            return StateSortOrder.FINISHED;
        } else if (getState().equals("failed")) {
            return StateSortOrder.FAILED;
        } else {
            return StateSortOrder.UNKNOWN;
        }
    }

    /**
     * Indices rise from pending through failed, and UNKNOWN is -1, so unrecognised states come
     * before pending in ascending order.
     */
    private enum StateSortOrder {
        PENDING(0),
        QUEUED(1),
        RUNNING(2),
        RUNNING_WITH_ERRORS(3),
        FINISHED(4),
        FINISHED_WITH_ERRORS(5),
        FAILED(6),
        UNKNOWN(-1);

        private final int fOrderIndex;

        private StateSortOrder(int index) {
            fOrderIndex = index;
        }

        int getIndex() {
            return fOrderIndex;
        }
    }
}
