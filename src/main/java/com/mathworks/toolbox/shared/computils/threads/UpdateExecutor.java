/*
 * Coalesces calls to execute into at most one queued task on the wrapped executor; fWaiting is the
 * only state shared between callers and that task, and an atomic swap on each side decides which
 * command the task finally runs.
 */
package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands updates to another executor, at most one waiting at a time: an update given while one
 * waits takes its place, so a burst of updates runs as the last of them.
 */
public class UpdateExecutor implements Executor {
    private final Executor fExecutor;
    private final AtomicReference<Runnable> fWaiting = new AtomicReference<>();

    public UpdateExecutor(Executor executor) {
        fExecutor = executor;
    }

    @Override
    public void execute(Runnable command) {
        // Only the call that finds the slot empty queues a task; e.g. updates A, B and C given
        // before that task runs queue it once, and it runs C.
        if (fWaiting.getAndSet(command) == null) {
            fExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    fWaiting.getAndSet(null).run();
                }
            });
        }
    }
}
