package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.taskqueue.Task.State;

/**
 * The thin client implementation of a remote plain future, this will be sent via the server to
 * the main thread's task queue. 
 */
public class DefaultPlainRemoteFuture extends AbstractRemoteFuture<EvaluationResult> implements RemotePlainFuture {

    private Instance fWorker = null; // can only have 1 worker for plain, plus it's not always known
    private final StringBuilder fDiary = new StringBuilder();

    @Override
    public synchronized Instance getWorker() {
        return fWorker;
    }

    @Override
    public synchronized String getDiary() {
        return fDiary.toString();
    }

    @Override
    public synchronized void startedRunning(final Instance instance) {
        // A second start while RUNNING is a rerun; the old diary is cleared so output is not
        // repeated.
        if (setState(State.RUNNING) == State.RUNNING) {
            // It was already running, so reset the diary and prepare for re-running this task.
            fDiary.setLength(0);
        }
        // Null until the first start, and replaced by the new worker on a rerun.
        fWorker = instance;
    }

    @Override
    public synchronized void appendDiary(final String diary) {
        assert (getState() == State.RUNNING);
        fDiary.append(diary);
    }

    @Override
    public synchronized boolean setResult(final EvaluationResult result) {
        assert (getState() == State.RUNNING);
        set(result);
        // FINISHED follows set(), so waiters released by await see the result.
        setState(State.FINISHED);
        return true;
    }
}
