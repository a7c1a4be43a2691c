package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.distcomp.pmode.taskqueue.Task.State;
import com.mathworks.toolbox.parallel.util.concurrent.EasyFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A remote future class for Interactive
 * 
 * @param <T>
 *            The execution of the Interactive task can result in failure only, in this case the
 *            exception is captured and a set failure performed. In the case of success, the type of
 *            the set data is determined by the concrete implementation of this class - there are
 *            different usage requirements between plain messages and broadcast messages
 *
 */
public abstract class AbstractRemoteFuture<T>
    extends EasyFuture<T>
    implements RemoteTaskFuture {

    /**
     * A count of one opens on the first FINISHED state and stays open, so later await calls return
     * at once.
     */
    private final CountDownLatch fAwaitHelper = new CountDownLatch(1);

    private State fState = State.PENDING;

    private static final int EXPECTED_NUM_CANCEL_TASKS = 2;
    /**
     * The capacity of two is only a starting size; the list grows as tasks are added.
     */
    private List<Runnable> fCancelTasks = new ArrayList<Runnable>(EXPECTED_NUM_CANCEL_TASKS);

    private boolean fIsCancelled = false;
    private Exception fCancellationCause = null;

    @Override
    public final synchronized State getState() {
        return fState;
    }

    /**
     * Returns the previous state so a caller can tell a repeated transition, such as RUNNING to
     * RUNNING.
     */
    protected final synchronized State setState(final State state) {
        final State oldState = fState;
        fState = state;
        // Release the await call if we have FINISHED
        if (fState == State.FINISHED) {
            fAwaitHelper.countDown();
        }
        return oldState;
    }

    /**
     * Only the first cause is kept; later cancels do not replace it.
     */
    private synchronized void setupForCancellation(final Exception cause) {
        if (!fIsCancelled) {
            fIsCancelled = true;
            fCancellationCause = cause;
        }
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning, final Exception cause) {
        // Call cancel() on superclass so that subsequent call to isCancelled() return true
        setupForCancellation(cause);
        // The cancelled flag is set before super.cancel, so a racing addCancelTask runs its task
        // directly instead of queuing it too late.
        mayInterruptIfRunning = super.cancel(mayInterruptIfRunning);
        // FINISHED is set even when super.cancel returns false, so waiters in await are always
        // released.
        setState(State.FINISHED);
        return mayInterruptIfRunning;
    }

    @Override
    public final void setQueued() {
        setState(State.QUEUED);
    }

    private synchronized Exception getCancellationCause() {
        return fCancellationCause;
    }

    /**
     * The list is emptied when handed out, so each queued task runs at most once even if
     * performCancellation repeats.
     */
    private synchronized Collection<Runnable> getCancellationTasks() {
        final ArrayList<Runnable> result = new ArrayList<Runnable>(fCancelTasks);
        fCancelTasks.clear();
        return result;
    }

    protected final Exception performCancellation(final boolean mayInterruptIfRunning) {
        final Collection<Runnable> cancelTasks = getCancellationTasks();
        final Exception cause = getCancellationCause();

        // Tasks run outside the lock, so a task may call back into this future.
        for (final Runnable task : cancelTasks) {
            task.run();
        }

        return cause;
    }

    private synchronized boolean addCancelTaskImpl(final Runnable task) {
        if (fIsCancelled) {
            return false;
        }
        fCancelTasks.add(task);
        return true;
    }

    @Override
    public final void addCancelTask(final Runnable task) {
        // Once cancelled, the task is not stored but run at once on the caller's thread.
        if (!addCancelTaskImpl(task)) {
            task.run();
        }
    }

    @Override
    public final boolean await(final long timeout, final TimeUnit unit) throws InterruptedException {
        return fAwaitHelper.await(timeout, unit);
    }

    @Override
    public final void await() throws InterruptedException {
        fAwaitHelper.await();
    }
}
