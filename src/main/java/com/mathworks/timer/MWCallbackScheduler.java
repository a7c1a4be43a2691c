/*
 * Runs callbacks on one shared daemon thread, once after a delay or at a fixed rate, and records
 * each callback's futures so that removeCallback can cancel them. getScheduler and
 * releaseScheduler count the users under the class lock. When the count reaches zero the executor
 * is shut down, and the next getScheduler builds a new instance with a new thread.
 */
package com.mathworks.timer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Asks callbacks to run after a delay, once or at a fixed rate. One scheduler is shared by all
 * timers; each timer takes it with getScheduler and gives it back with releaseScheduler, and the
 * last one to give it back stops its thread.
 */
public class MWCallbackScheduler
{
    private static MWCallbackScheduler sScheduler;
    private static int sUsers = 0;

    /**
     * There is one daemon thread, so callbacks run one at a time and never keep the JVM alive.
     */
    private final ScheduledExecutorService fExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread thread = new Thread(r, "MWCallbackScheduler");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Read and changed only under this instance's lock, in add and removeCallback.
     */
    private final Map<MWCallback, List<ScheduledFuture<?>>> fScheduled = new HashMap<MWCallback, List<ScheduledFuture<?>>>();

    private MWCallbackScheduler()
    {
    }

    public static synchronized MWCallbackScheduler getScheduler()
    {
        if (sScheduler == null)
        {
            sScheduler = new MWCallbackScheduler();
        }
        sUsers++;
        return sScheduler;
    }

    public static synchronized void releaseScheduler()
    {
        // The sUsers > 0 test makes a surplus release do nothing. Example: two getScheduler calls
        // give 2; the first release leaves 1, and the second reaches 0 and stops the thread.
        if (sUsers > 0 && --sUsers == 0)
        {
            sScheduler.fExecutor.shutdownNow();
            sScheduler = null;
        }
    }

    /**
     * Runs the callback once, delay milliseconds from now.
     */
    public void schedule(final Object source, final MWCallback callback, long delay)
    {
        add(callback, fExecutor.schedule(() -> callback.asyncExecute(source), delay, TimeUnit.MILLISECONDS));
    }

    /**
     * Runs the callback delay milliseconds from now and then every period milliseconds, until
     * removeCallback.
     */
    public void schedule(final Object source, final MWCallback callback, long delay, long period)
    {
        add(callback, fExecutor.scheduleAtFixedRate(() -> callback.asyncExecute(source), delay, period, TimeUnit.MILLISECONDS));
    }

    /**
     * Drops every run of the callback that has not started yet.
     */
    public synchronized void removeCallback(MWCallback callback)
    {
        final List<ScheduledFuture<?>> futures = fScheduled.remove(callback);
        if (futures != null)
        {
            for (ScheduledFuture<?> future : futures)
            {
                // false lets a run that is already in progress finish; only runs that have not
                // started are dropped.
                future.cancel(false);
            }
        }
    }

    private synchronized void add(MWCallback callback, ScheduledFuture<?> future)
    {
        List<ScheduledFuture<?>> futures = fScheduled.get(callback);
        if (futures == null)
        {
            futures = new ArrayList<ScheduledFuture<?>>();
            fScheduled.put(callback, futures);
        }
        // Prunes futures that have run or been cancelled, so repeated one-shot schedules don't
        // grow the list; fixed-rate futures stay until they are cancelled.
        for (Iterator<ScheduledFuture<?>> it = futures.iterator(); it.hasNext(); )
        {
            if (it.next().isDone())
            {
                it.remove();
            }
        }
        futures.add(future);
    }
}
