package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;
import com.mathworks.toolbox.parallel.pctutil.concurrent.WaitForTurnQueue;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * ---------------------------------------------------------------------------------------
 * A Callable for single job or gang-scheduled tasks.
 *
 * The class handles submit() to a thread pool and keeps track of the generated Future.
 * A Callable's call() method is sufficient on its own to maintain its Future, but having
 * to pass it all across the code base is error prone and messes with the API.
 * ---------------------------------------------------------------------------------------
 */

public abstract class AbstractLocalCommand implements Callable<Object> {

    protected enum State {
        QUEUED_STATE("queued"),
        RUNNING_STATE("running"),
        FINISHED_STATE("finished"),
        FAILED_STATE("failed"),
        /**
         * Cancelled reports the same name as finished, so getState() cannot tell them apart; only
         * getStateEnum() can.
         */
        CANCELLED_STATE("finished"),
        DESTROYED_STATE("deleted"),
        UNKNOWN_STATE("unknown");

        private final String fStateName;
        State(final String stateName) { fStateName = stateName; }
        String getName() { return fStateName; }
    }

  /* ----------------
   * Data members
   * ----------------
   */
  private Future<Object> fFuture;
  private final LocalScheduler fScheduler;
  private final StreamRedirector fRedirector;

  /*
   * Flags set by this object.
   * These flags reflect the true state only when protected by locking on this instance.
   */
  private boolean fSubmitted = false;    // Guard against submitting multiple times.
  private boolean fDispatched = false;   // Guard against running multiple times.
  private boolean fStartedRunning = false;
  private boolean fCancelled = false;
  private boolean fDestroyed = false;

  /*
   * Number of workers required for gang scheduling.
   */
  private final int fMinRequired;
  private final int fMaxRequired;

  /* For debugging */
  private static final AtomicInteger INSTANCE_COUNTER = new AtomicInteger(0);
  private final int fSerial;

  /** Unique universal id identifies this SchedulerCommand across processes and lifetimes. */
  protected final UUID fUUID;

  /* ----------------
   * Methods
   * ----------------
   */
  /**
   * Superclass constructor.
   * @param min_required minimum number of workers required in the range [1, fScheduler.getMaximumNumberOfWorkers()].
   * @param max_required maximum number of workers required in the range [min_required, fScheduler.getMaximumNumberOfWorkers()].
   */
  protected AbstractLocalCommand(final int min_required, final int max_required) {
      fScheduler = LocalScheduler.getInstance();
      fRedirector = StreamRedirector.getInstance();
      fUUID = UUID.randomUUID();

      // Requires 1 <= min <= max <= scheduler maximum. With a maximum of 4, (2,4) is accepted,
      // while (1,5) and (3,2) throw.
      if(min_required < 1 ||
              max_required > fScheduler.getMaximumNumberOfWorkers() ||
              min_required > max_required) {
            throw new IllegalStateException("More workers requested that available in the local scheduler. This job would never run.");
      }
      fMinRequired = min_required;
      fMaxRequired = max_required;

      /* For debugging */
      fSerial = INSTANCE_COUNTER.incrementAndGet();
  }

  // Factory methods should add to the command to the scheduler
  protected static AbstractLocalCommand addCommandToScheduler(final AbstractLocalCommand command) {
      // Registers under the UUID so the scheduler can look the command up; factories must call
      // this before returning the command.
      command.fScheduler.addCommand(command.getUUID(), command);
      return command;
  }

  public UUID getUUID() {
    return fUUID;
  }

  public synchronized boolean isCancelled() {
    // Asserting (fFuture == null || fFuture.isCancelled()) despite strong internal consistency, is racy.
    return fCancelled;
  }

  /* Has the command yet to be enqueued, or is it currently in a thread and running. */
  public synchronized boolean hasStartedRunning() {
    return fStartedRunning;
  }

  public synchronized boolean isRunning() {
    // Do not just return hasBeen and !hasFinished, because a Future doesn't know if it cancelled itself yet, or merely will do so.
    return fStartedRunning && !fFuture.isDone();
  }

  public synchronized boolean isDone() {
    // fSubmitted guards fFuture, which is null before submit().
    return fSubmitted && fFuture.isDone();
  }

    /**
     * Wait for this local command to complete for a specified amount of time.
     * @param timeoutMillis the length of time to wait for, in milliseconds.
     * @return <true> if the command is completed within the timeout period.
     * If an exception occurs within Future.get(), this will return Future.isDone, which may be false.
     */

  public boolean await(final long timeoutMillis) {
      Future<Object> f = null;
      // The future is read under the lock, but the wait happens outside it, so other callers are
      // not blocked for up to timeoutMillis.
      synchronized(this) {
          if(fSubmitted) {
              f = fFuture;
          }
      }
      if(f == null) {
          return false; // Cannot wait for something not submitted to the pool.
      }
      try {
          f.get(timeoutMillis, TimeUnit.MILLISECONDS); /* Blocks up to timeoutMillis, or throws */
          return true; // isDone() is now true.
      } catch (final Exception excp) {
          // Timeouts, interruption, cancellation and task failure all land here; the result then
          // depends only on whether the future has completed.
          return f.isDone();
      }
  }


  public synchronized boolean isDestroyed() {
      return fDestroyed;
  }

  public LocalScheduler getScheduler() {
      return fScheduler;
  }

  public StreamRedirector getStreamRedirector() {
      return fRedirector;
  }

  /**
   * When a new SchedulerCommand is created there is no indication it is ready
   * to be run. This method indicates it should run now.
   */
  public final synchronized void submit() {
      // Idempotent; a no-op once destroyed, cancelled or already submitted.
      if(!fDestroyed && !fCancelled && !fSubmitted) {
          fFuture = fScheduler.submit(this);
          fSubmitted = true;
      }
  }

  /**
   * If the task runs then throw an Exception/Error at the next available safe point.
   * Return true only if the task was not done and it successfully cancelled the task.
   */
  public final synchronized boolean cancel() {
      if(!isDone()) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, this.toString() + ".cancel().");
      }
      // Set even if the command has already completed, so a later state query reports cancelled.
      fCancelled = true;
      fScheduler.cancel(this);
      // Hah. Future.cancel interrupts the task thread, and FilterTask gets interrupted
      // by wrappers even if we ignore and reset() those interrupts, thus becoming
      // interrupted itself.
      return !fSubmitted || fFuture.cancel(true);
  }

  /**
   * If the task is running, do as much as we can to destroy any live execution
   * resources immediately.
   *
   * Under the scheduler lock remove the key from the maps so it cannot by
   * looked up, then continue destruction under the lock that is local to this
   * command.
   */
  public synchronized void destroy() {
      // A submitted command is cancelled first, which sets fCancelled; getStateEnum then reports
      // it as cancelled rather than destroyed.
      if(fSubmitted) cancel();
      fScheduler.removeCommand(fUUID);
      fDestroyed = true;
  }

  /*
   * Private or protected.
   */
  private synchronized void setRunning() {
      fStartedRunning = true;
  }

  private synchronized void setDispatched() {
      assert !fDispatched : "Trying to run an AbstractLocalCommand twice";
      fDispatched = true;
  }

  @Override
  public final Object call() throws Exception {
      PackageInfo.LOGGER.log(DistcompLevel.SIX, "Entering " + this.toString() + ".call()");
      try {
          // The token is released when this block exits, whether onRun returns or throws.
          try(final TokenManager.SemaphoreToken token = getScheduler().acquire(this, fMinRequired, fMaxRequired)) {
              // Marks the single permitted run; a second call trips the assertion when assertions
              // are enabled.
              setDispatched();
              setRunning();

              return onRun(token.getNumberAcquired());
          }
      } catch (final WaitForTurnQueue.TurnAbandonedException excp) {
          // An abandoned turn ends quietly with a null result, not an exception.
          PackageInfo.LOGGER.log(DistcompLevel.FOUR, this.toString() + ".call() cancelled.");
      } catch (final InterruptedException excp) {
          PackageInfo.LOGGER.log(DistcompLevel.FOUR, this.toString() + ".call() interrupted.");
          throw excp; /* The task cancel mechanism uses this */
      } catch (final Exception | Error excp) {
          /* Exceptions are passed through to Future.get within an ExecutorService, part of calling the protected method onRun. */
          PackageInfo.LOGGER.log(DistcompLevel.TWO, "Exception or Error during " + this + ".onRun().", excp);
          throw excp;
      }
      return null;
  }

  public abstract Object onRun(final int num_tokens_acquired) throws Exception;

  /**
   * Return the state of the job as string.
   */
  public final String getState() {
    return getStateEnum().getName();
  }

  protected synchronized State getStateEnum() {
      // Order matters: cancellation is checked before destruction, and both are checked before
      // plain completion.
      if(!hasStartedRunning()) {
          return State.QUEUED_STATE;
      } else if(isRunning()) {
          return State.RUNNING_STATE;
      } else {
          if(isCancelled()) {
              return State.CANCELLED_STATE;
          } else if(isDestroyed()) {
              return State.DESTROYED_STATE;
          } else if(isDone()) {
              return State.FINISHED_STATE;
          }
      }
    return State.UNKNOWN_STATE;
  }

  @Override
  public String toString() {
      return "AbstractLocalCommand[fSerial=" + fSerial + "]";
  }
}
