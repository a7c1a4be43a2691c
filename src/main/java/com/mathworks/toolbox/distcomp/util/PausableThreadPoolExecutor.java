/*
 * Extends ThreadPoolExecutor so that tasks can be held back. pause and resume set a shared flag,
 * and each worker thread checks that flag through awaitFalse in beforeExecute before running its
 * next task. Tasks that have already passed beforeExecute are not affected.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.parallel.util.concurrent.SignalingAtomicBoolean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Provides a holder and scheduler for a set of worker threads. */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    private SignalingAtomicBoolean isPaused = new SignalingAtomicBoolean();

    /**
     * {@inheritDoc}
     *
     * @see java.util.concurrent.ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, TimeUnit, BlockingQueue)
     */
    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    /**
     * {@inheritDoc}
     *
     * @see ThreadPoolExecutor#ThreadPoolExecutor(int, int, long, TimeUnit, BlockingQueue, ThreadFactory)
     */
    public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);

        try {
            this.isPaused.awaitFalse();
        } catch (InterruptedException e) {
            // Sets the interrupt status again, since it is normally cleared when
            // InterruptedException is thrown. beforeExecute then returns normally, so the task
            // still runs and can see the interrupt.
            t.interrupt();
        }
    }

    public void pause() {
        // Affects only tasks whose worker thread has not yet passed the awaitFalse call in
        // beforeExecute.
        this.isPaused.set(true);
    }

    public void resume() {
        this.isPaused.set(false);
    }
}
