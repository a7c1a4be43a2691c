/*
 * Finds which of a fixed set of plain tasks has finished and not yet been read, and returns its
 * position in the array the helper was built from. The constructor snapshots each task and its ID
 * once. anyCandidatesToAwait tells whether waiting can pay off. awaitNextCompletion first scans
 * for a ready task, then waits once on the TaskCompletionWaiter and maps the reported ID back to a
 * position.
 */
package com.mathworks.toolbox.distcomp.pmode.taskqueue;

import com.mathworks.toolbox.parallel.util.resourcemanagement.DisposableObjectWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TaskFetchNextHelper {
    
    private final List<Long> fTaskIDs;
    private final List<PlainTask> fRawTasks;
    private final TaskCompletionWaiter fWaiter;
    
    private static final int NOTHING_AVAILABLE = -1;
    
    public static TaskFetchNextHelper build(final TaskCompletionWaiter waiter, final DisposableObjectWrapper<PlainTask>[] tasks) { 
        return new TaskFetchNextHelper(waiter, Arrays.asList(tasks));
    }
    
    public static TaskFetchNextHelper build(final TaskCompletionWaiter waiter, final DisposableObjectWrapper<PlainTask> task) {
        return new TaskFetchNextHelper(waiter, Arrays.asList(task));
    }
    
    /**
     * A disposed wrapper keeps its slot, holding ID -1 and a null task, so positions match the
     * input array. Those slots never match, because awaitNextCompletion returns before indexOf
     * when the waiter reports -1.
     */
    private TaskFetchNextHelper(final TaskCompletionWaiter waiter,
                                final List<DisposableObjectWrapper<PlainTask>> wrappedTasks) {
        fWaiter = waiter;
        fTaskIDs = new ArrayList<Long>(wrappedTasks.size());
        fRawTasks = new ArrayList<PlainTask>(wrappedTasks.size());
        for (DisposableObjectWrapper<PlainTask> wrappedTask : wrappedTasks) {
            if (wrappedTask.isDisposed()) {
                fTaskIDs.add(Long.valueOf(NOTHING_AVAILABLE));
                fRawTasks.add(null);
            } else {
                fTaskIDs.add(Long.valueOf(wrappedTask.getResource().getID()));
                fRawTasks.add(wrappedTask.getResource());
            }
        }
    }
    
    /**
     * True when some live task has left PENDING and is unread, so a running task counts as well as
     * a finished one.
     */
    public boolean anyCandidatesToAwait() {
        for (final PlainTask rawTask : fRawTasks) {
            if ((rawTask != null) && (rawTask.getState() != Task.State.PENDING) 
                                  && (!rawTask.getReadFlag().get())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gives the lowest position of a FINISHED, unread task; for example, tasks [running, finished,
     * finished] give 1.
     */
    private int getIndexIfPossible() {
        for (int i = 0; i < fRawTasks.size(); i++) {
            final PlainTask rawTask = fRawTasks.get(i);
            if ((rawTask != null)&&(rawTask.getState() == Task.State.FINISHED)&&(!rawTask.getReadFlag().get())) {
                return i;
            }
        }
        return NOTHING_AVAILABLE;
    }
    
    /**
     * Takes a timeout in milliseconds, and 0 only scans. There is only one wait. If the reported
     * task is not one of these, or is already read, a rescan decides, so NOTHING_AVAILABLE can
     * come back before the timeout elapses. A reported task of ours that is unread is returned
     * without checking its state.
     */
    public int awaitNextCompletion(final long timeout) throws InterruptedException {
        final int indexIfPossible = getIndexIfPossible();
        if (indexIfPossible != NOTHING_AVAILABLE) {
            return indexIfPossible;
        }
        if (timeout == 0L) {
            return NOTHING_AVAILABLE;
        }
        final long ready = fWaiter.awaitTaskCompletion(timeout, TimeUnit.MILLISECONDS);
        // The waiter returns -1 when nothing completed in time.
        if (ready == -1L) {
            return NOTHING_AVAILABLE;
        }
        final int index = fTaskIDs.indexOf(Long.valueOf(ready));
        if (index == -1) {
            // The completed task is not one of ours.
            return getIndexIfPossible();
        }
        final PlainTask rawTask = fRawTasks.get(index);
        if (rawTask.getReadFlag().get()) {
            return getIndexIfPossible();
        }
        return index;
    }
}
