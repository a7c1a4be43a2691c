/*
 * Read by long running work to decide whether to stop early.
 */
package com.mathworks.toolbox.shared.computils.tasks;

/**
 * Tells a long running task whether it has been asked to stop.
 */
public interface CancellationStatus {
    boolean isCancelled();
}
