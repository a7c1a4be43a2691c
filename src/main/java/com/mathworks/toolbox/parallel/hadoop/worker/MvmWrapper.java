package com.mathworks.toolbox.parallel.hadoop.worker;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.mvm.exec.FutureFevalResult;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

/**
 * Provides a wrapper of {@link MVM} that does some internal clean-up on
 * state that accumulates after {@link #feval(String, Object...)}'s.
 */
public final class MvmWrapper implements IMvm {
    private static final String WORKER_CLOSE_FUNCTION = "parallel.internal.hadoop.evaluateClose";

    private final MVM fMVM;
    private final MvmFactory fMvmFactory;
    /**
     * Keeps the futures from feval so terminate can cancel the ones still running. Finished
     * futures are pruned on each feval so the queue does not grow.
     */
    private Queue<Future<Object>> fFutureQueue = new ConcurrentLinkedQueue<>();

    public MvmWrapper(final MVM mvm, final MvmFactory mvmFactory) {
        fMVM = mvm;
        fMvmFactory = mvmFactory;
    }

    @Override
    public Future<Object> feval(String functionName, Object... numOut) {
        cleanDoneFutures();
        final FutureFevalResult future = fMVM.feval(functionName, numOut);
        fFutureQueue.add(future);
        return future;
    }

    /**
     * Order matters. Outstanding calls are cancelled first, then the close function runs to
     * completion before the MVM and its factory are terminated.
     */
    @Override
    public void terminate() {
        cancelAllFutures();
        doClose();
        fMVM.terminate();
        fMvmFactory.terminate();
    }

    private void cleanDoneFutures() {
        final Iterator<Future<Object>> futureIterator = fFutureQueue.iterator();
        while (futureIterator.hasNext()) {
            if (futureIterator.next().isDone()) {
                futureIterator.remove();
            }
        }
    }

    private void cancelAllFutures() {
        for (final Future<?> future : fFutureQueue) {
            future.cancel(true);
        }
        fFutureQueue.clear();
    }

    private void doClose() {
        try {
            // Blocks until the close function finishes or fails.
            fMVM.feval(WORKER_CLOSE_FUNCTION).get();
        } catch (Exception ignored) {
            // It is probably not worth noising up the log file if there is an
            // exception thrown in this method since the MVM is exiting anyhow.
        }
    }
}
