package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.Command;
import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.Future;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.Protocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * This class is the base class for all RemoteMachineChores that create a
 * Future and wait for the Future to complete.  It encapsulates much of the
 * boilerplate involved with this approach.
 */
abstract class OneTimeChore implements RunnableRemoteMachineChore {
    // Reference providing access to all shared data and operations 
    // of the FileMirrorControl to interact with remote machines
    private final FileMirrorControl fFileMirrorControl;
    
    // Configuration info required to run a command for the current remote location.
    private final String fHostname;
    private final ParameterMap fParameterMap;
    
    // Guards the state of this chore shared between threads.
    private Lock fLock = new ReentrantLock();
    
    // Provides the ability for a chore to notify waiting threads of various lifecycle
    // events occurring within the chore, such as the setting of its future or the
    // completion of the chore itself.
    private Condition fFutureSet = fLock.newCondition();
    private Condition fCompleted = fLock.newCondition();
    
    // The future being awaited by this chore, or null if no future has been set yet.
    private Future fFuture = null;
    
    // Flags indicating the current status of the chore.
    private boolean fCanceled = false;
    private boolean fComplete = false;
    private boolean fSuccessful = false;
    
    // The list of throwables encountered during the execution of the chore.
    private final List<Throwable> fThrowables = new ArrayList<Throwable>();
    
    OneTimeChore(String hostname, ParameterMap parameterMap,
                 FileMirrorControl fileMirrorControl) {

        fHostname = hostname;
        fParameterMap = parameterMap;
        fFileMirrorControl = fileMirrorControl;
    }

    String getHostname() {
        return fHostname;
    }

    ParameterMap getParameterMap() {
        return fParameterMap;
    }
    
    FileMirrorControl getFileMirrorControl() {
        return fFileMirrorControl;
    }
    
    @Override
    public void run() {
        Log.LOGGER.fine(logPrefix() + " started");
        try {
            // Only RemoteMachineException and runtime exceptions are recorded as problems; an
            // Error skips completedRun.
            completedRun(runChore());
        } catch (RemoteMachineException e) {
            addThrowable(e);
            completedRun(false);
        } catch (RuntimeException e) {
            addThrowable(e);
            completedRun(false);
        } finally {
            // Always reached, even for an Error that escapes the catches. On the caught paths,
            // completedRun has already woken the awaitEnd waiters.
            fFileMirrorControl.oneTimeChoreCompleted(this);
        }
    }
    
    /**
     * Template method allowing concrete implementations to customise the main body of
     * the chore while leaving supporting functionality up to this class. 
     * @return <code>true</code> if the chore completed successfully,
     * <code>false</code> otherwise
     */
    abstract boolean runChore() throws RemoteMachineException;
    
    /**
     * Convenience method for recording a throwable encountered during the 
     * execution of this chore.
     * @param theThrowable Throwable yet to be recorded.
     */
    void addThrowable(Throwable theThrowable) {
        fLock.lock();
        try {
            Log.LOGGER.log(Level.WARNING, logPrefix(), theThrowable);
            fThrowables.add(theThrowable);
        } finally {
            fLock.unlock();
        }
    }
    
    @Override
    public void cancel() {
        Log.LOGGER.finest(logPrefix() + "cancel started");

        fLock.lock();
        try {
            fCanceled = true;
            // A future set later cannot escape cancellation, because performRemoteCommand checks
            // fCanceled under this same lock before dispatching.
            if (fFuture != null) {
                fFuture.cancel();
                Log.LOGGER.finest(logPrefix() + "future canceled");
            }
            // Both conditions are signalled so that getFuture and awaitEnd waiters wake; their
            // loops exit on fCanceled.
            fFutureSet.signalAll();
            fCompleted.signalAll();
            Log.LOGGER.finest(logPrefix() + "signaled waiters");
        } finally {
            fLock.unlock();            
        }
        Log.LOGGER.fine(logPrefix() + "canceled.");
    }

    /**
     * Test for cancellation of this chore.
     */
    boolean hasBeenCanceled() {
        fLock.lock();
        try {
            return fCanceled;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Test for completion of this chore.
     */
    boolean hasBeenCompleted() {
        fLock.lock();
        try {
            return fComplete;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Record the completion of this chore and signal any waiting threads.
     */
    private void completedRun(boolean successful)  {
        fLock.lock();
        try {
            fComplete = true;
            fSuccessful = successful;
            
            // Ensure that any threads waiting on a completion notification
            // are appropriately signalled.
            fCompleted.signalAll();
        } finally {
            fLock.unlock();
        }
        Log.LOGGER.fine(logPrefix() + " completed successful? " + fSuccessful);
    }

    /**
     * Retrieve the Future currently being awaited on by this chore, blocking
     * until one is defined.
     * @return the Future this chore is waiting on, or <code>null</code> 
     * if the chore has been cancelled or completed before one is defined
     */
    Future getFuture() throws InterruptedException {
        fLock.lock();
        try {
            // Block until either a future is assigned, or the chore has already
            // either completed or been cancelled.
            if (!hasBeenCanceled() && !hasBeenCompleted()) {
                while (fFuture == null && !fCanceled) {
                    Log.LOGGER.finest(logPrefix() + " waiting for future to be set");
                    fFutureSet.await();
                    Log.LOGGER.finest(logPrefix() + " finished waiting for future, got " + fFuture);
                }
            }
        
            // Whatever happened, the future is ready for collection.
            return fFuture;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Dispatch a remote command using the supplied Protocol unless the chore
     * has been cancelled, and record the resulting Future.
     * @param theCommand The command to send
     * @param usedProtocol The protocol used to send the command
     * @param actionMessage A description of the action, used for logging
     */
    void performRemoteCommand(Command theCommand, Protocol usedProtocol, 
                              String actionMessage) throws DispatchException {
        fLock.lock();
        try {
            // Checking and dispatching under fLock means that any future created is either seen
            // and canceled by cancel() or never created.
            if (!hasBeenCanceled()) {
                Log.LOGGER.finest(logPrefix() + "Starting " + actionMessage);
                setFuture(usedProtocol.execute(theCommand, fHostname, fParameterMap));
            }
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Record supplied Future which this chore is currently waiting on, and
     * signal any waiting thread.  Sets the internal Future value.
     * @param theFuture the Future to set.
     */
    private void setFuture(Future theFuture) {
        // Reentrant acquisition; performRemoteCommand already holds the lock when it calls this.
        fLock.lock();
        try {
            fFuture = theFuture;
            fFutureSet.signalAll();
            Log.LOGGER.finest(logPrefix() + "set future to " + fFuture);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Block, waiting for this chore's future to complete unless the chore has
     * already been cancelled.
     */
    void awaitEndOfFuture() throws FulfillmentException, InterruptedException {
        if (!hasBeenCanceled()) {
            final Future aFuture = getFuture();
            if (aFuture == null) {
                // Cancelled or completed before a future was set
                return;
            }
            Log.LOGGER.finest(logPrefix() + "started waiting for " + aFuture);

            aFuture.awaitEnd();
            Log.LOGGER.finest(logPrefix() + "finished waiting for " + aFuture);
        }
    }

    /**
     * Block, waiting for this chore to complete.
     * @return <code>true</code> if the chore completed successfully,
     * <code>false</code> otherwise
     */
    @Override
    public boolean awaitEnd() throws InterruptedException, RemoteMachineException {
        fLock.lock();
        try {
            while (!hasBeenCompleted() && !hasBeenCanceled()) {
                Log.LOGGER.finest(logPrefix() + "started waiting for complete");
                fCompleted.await();
                Log.LOGGER.finest(logPrefix() + "finished waiting for complete");
            }

            // A chore canceled before completing returns false, the initial value of fSuccessful.
            return fSuccessful;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Has this chore ended?
     */
    @Override
    public boolean hasEnded() {
        // This takes the lock twice, so the two flags are not read together. Both flags only
        // change from false to true, so once this returns true it stays true.
        return hasBeenCompleted() || hasBeenCanceled();
    }

    /**
     * Retrieve the problems currently encountered by this chore.
     * @return problems encountered
     */
    @Override
    public List<Throwable> getProblems() {
        fLock.lock();
        try {
            return new ArrayList<Throwable>(fThrowables);
        } finally {
            fLock.unlock();
        }
    }
}
