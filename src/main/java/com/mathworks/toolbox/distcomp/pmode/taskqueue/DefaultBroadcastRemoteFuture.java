/*
 * Tracks one broadcast request across several workers. startedRunning records the worker list,
 * gives each worker an empty diary and moves the state from QUEUED to RUNNING. appendDiary then
 * adds output per worker, and setResult stores each worker's result. Once every listed worker has
 * reported, setResult completes the future with the whole map and sets FINISHED, which releases
 * any await callers. Every method synchronizes on this instance.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.Task.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The thin client implementation of a remote broadcast future, this will be sent via the server to
 * the main thread's task queue.
 * 
 */
public class DefaultBroadcastRemoteFuture extends AbstractRemoteFuture<Map<Instance, EvaluationResult>>
    implements RemoteBroadcastFuture {

    /**
     * The size of this list sets how many results setResult waits for before completing.
     */
    private final List<Instance> fWorkers = new ArrayList<Instance>();
    private final Map<Instance, StringBuilder> fDiaries = new HashMap<Instance, StringBuilder>();
    private final Map<Instance, EvaluationResult> fResults = new HashMap<Instance, EvaluationResult>();

    @Override
    public synchronized Collection<Instance> getWorkers() {
        // A copy is returned so callers can iterate it while other threads add results.
        return new ArrayList<Instance>(fWorkers);
    }

    @Override
    public synchronized String getDiary(final Instance instance) {
        // An instance that was never started, or is unknown, yields an empty diary rather than
        // null.
        if (fDiaries.containsKey(instance)) {
            return fDiaries.get(instance).toString();
        } else {
            return "";
        }
    }

    @Override
    public synchronized void startedRunning(final List<Instance> instances) {
        // setQueued must have been called first, so RUNNING is only reached from QUEUED.
        assert (getState() == State.QUEUED) : "Task should be queued before running";

        fWorkers.addAll(instances);
        for (final Instance instance : instances) {
            fDiaries.put(instance, new StringBuilder());
        }

        setState(State.RUNNING);
    }

    @Override
    public synchronized void appendDiary(final String diary,
                                         final Instance instance) {
        assert (getState() == State.RUNNING) : "Cannot append diary until task is running";
        assert (fDiaries.containsKey(instance));
        fDiaries.get(instance).append(diary);
    }

    @Override
    public synchronized boolean setResult(final EvaluationResult result,
                                          final Instance instance) {
        assert (getState() == State.RUNNING) : "Cannot set result until task is running";

        final EvaluationResult existing = fResults.put(instance, result);
        assert (existing == null) : "Unexpectedly already had result.";

        // For example, with three workers the third distinct result makes the size 3, equal to the
        // worker count, so the future completes.
        if (fResults.size() == fWorkers.size()) {
            set(fResults);
            setState(State.FINISHED);
            assert (fResults.keySet().containsAll(fWorkers) && fWorkers.containsAll(fResults.keySet()));
            return true;
        } else {
            return false;
        }
    }
}
