/*
 * Condition polled by PollService; returning true ends the wait.
 */
package com.mathworks.matlabserver.common.util.concurrent;

public interface PollTask {
    public boolean isComplete();
}
