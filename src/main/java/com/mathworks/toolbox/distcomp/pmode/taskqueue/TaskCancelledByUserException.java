package com.mathworks.toolbox.distcomp.pmode.taskqueue;

/**
 * Exception that signals that a user chose to cancel an evaluation
 * or queued task.
 */
public class TaskCancelledByUserException extends Exception {

}
