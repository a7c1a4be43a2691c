/*
 * Keeps an in-memory list of open tasks and a set of listeners. startTask creates a task, appends
 * it and reports taskStarted. Each task's cancel, close, setMessage and setProgress notify the
 * same listeners on the calling thread, and close also removes the task from the list. The state
 * moves from RUNNING, optionally through CANCELLED, to FINISHED by compareAndSet, so each
 * transition fires its event once.
 */
package com.mathworks.toolbox.shared.computils.progress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A simple, in-process progress controller.
 */
public class BasicProgressController implements ProgressController
{
  /**
   * Tasks stay in start order; ProgressOverviewPanel treats the last entry as the newest task.
   */
  private final List<ProgressTask> fTasks = new CopyOnWriteArrayList<ProgressTask>();

  /**
   * A set, so a listener added twice is called once per event.
   */
  private final Collection<ProgressTaskListener> fListeners = new CopyOnWriteArraySet<ProgressTaskListener>();

  @Override
  public List<ProgressTask> getCurrentTasks()
  {
    // Callers get a snapshot that later starts and closes do not change.
    return new ArrayList<ProgressTask>(fTasks);
  }

  @Override
  public MutableProgressTask startTask(final ProgressTaskDefinition definition)
  {
    // With a null cancellable, isCancellable is false and cancel does nothing.
    return startTask(definition, null);
  }

  @Override
  public MutableProgressTask startTask(final ProgressTaskDefinition definition,
                                       final Cancellable cancellable)
  {
    final EventBroadcastingProgressTask task = new EventBroadcastingProgressTask(definition,
                                                                                 cancellable);
    // The task is added before the listeners run, so getCurrentTasks called inside taskStarted
    // already includes it.
    fTasks.add(task);
    for (final ProgressTaskListener listener : fListeners)
    {
      listener.taskStarted(task);
    }
    return task;
  }

  @Override
  public void addListener(final ProgressTaskListener listener)
  {
    fListeners.add(listener);
  }

  @Override
  public void removeListener(final ProgressTaskListener listener)
  {
    fListeners.remove(listener);
  }

  private class EventBroadcastingProgressTask implements MutableProgressTask
  {
    private final ProgressTaskDefinition fDefinition;

    private final Cancellable fCancellable;

    private final AtomicReference<ProgressTaskState> fState = new AtomicReference<ProgressTaskState>(ProgressTaskState.RUNNING);

    private volatile String fMessage = null;

    private volatile double fProgress = 0.0;

    private EventBroadcastingProgressTask(final ProgressTaskDefinition definition,
                                          final Cancellable cancellable)
    {
      fDefinition = definition;
      fCancellable = cancellable;
    }

    @Override
    public ProgressTaskState getState()
    {
      return fState.get();
    }

    @Override
    public boolean isCancellable()
    {
      return fCancellable != null;
    }

    @Override
    public String getMessage()
    {
      return fMessage;
    }

    @Override
    public double getProgress()
    {
      return fProgress;
    }

    @Override
    public ProgressTaskDefinition getDefinition()
    {
      return fDefinition;
    }

    @Override
    public void cancel()
    {
      // Only the first cancel on a running task passes the compareAndSet; repeated calls, or calls
      // on a finished task, do nothing. Listeners hear taskCancelled before the underlying cancel
      // is invoked.
      if (isCancellable() && fState.compareAndSet(ProgressTaskState.RUNNING, ProgressTaskState.CANCELLED))
      {
        for (final ProgressTaskListener listener : fListeners)
        {
          listener.taskCancelled(this);
        }
        fCancellable.cancel();
      }
    }

    @Override
    public void close()
    {
      // A running or a cancelled task can be finished; a second close finds FINISHED and does
      // nothing.
      if (fState.compareAndSet(ProgressTaskState.RUNNING, ProgressTaskState.FINISHED) ||
          fState.compareAndSet(ProgressTaskState.CANCELLED, ProgressTaskState.FINISHED))
      {
        // The task is removed before taskFinished fires, so listeners reading the current tasks no
        // longer see it.
        fTasks.remove(this);
        for (final ProgressTaskListener listener : fListeners)
        {
          listener.taskFinished(this);
        }
      }
    }

    @Override
    public void setMessage(final String message)
    {
      fMessage = message;
      for (final ProgressTaskListener listener : fListeners)
      {
        listener.stateChanged(this);
      }
    }

    @Override
    public void setProgress(final double progress)
    {
      // No range check, and it still notifies after the task has finished.
      fProgress = progress;
      for (final ProgressTaskListener listener : fListeners)
      {
        listener.stateChanged(this);
      }
    }
  }
}
