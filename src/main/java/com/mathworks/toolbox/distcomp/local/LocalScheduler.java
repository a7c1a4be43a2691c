package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.util.PausableThreadPoolExecutor;
import com.mathworks.toolbox.distcomp.util.ProcessBuilderUtils;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.concurrent.WaitForTurnQueue;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Scheduler for the local scheduler. This is a singleton instance.
 */
public class LocalScheduler {
    // The default LocalScheduler, created lazily
    private static LocalScheduler sLocalScheduler = null;
    /**
     * This is read only when getInstance first creates the instance. Later calls to
     * setFactoryMaxNumWorkers do not change an instance that already exists.
     */
    private static int sFACTORY_MAX_NUM_WORKERS = LocalConstants.sMAX_AVAILABLE_LICENSES;
    
    // Set the maximum number of workers used when the default instance is created.
    public static void setFactoryMaxNumWorkers(int numWorkers) {
        // Accepts only values from 1 to sMAX_AVAILABLE_LICENSES, that is 1..512.
        if ((numWorkers > LocalConstants.sMAX_AVAILABLE_LICENSES) || (numWorkers < 1)) {
            throw new IllegalStateException("Incorrect number of licenses requested");
        }
        sFACTORY_MAX_NUM_WORKERS = numWorkers;
    }
    /**
     * Gets the default instance of the local scheduler.
     *
     * @return a valid LocalScheduler.
     */
    public static synchronized LocalScheduler getInstance() {
        // The method is synchronized so that only one instance is created, and the factory maximum
        // is applied to it once.
        if (sLocalScheduler == null) {
            sLocalScheduler = new LocalScheduler();
            sLocalScheduler.setMaximumNumberOfWorkers(sFACTORY_MAX_NUM_WORKERS);
        }
        return sLocalScheduler;
    }

    // Create a token manager to use a pool of tokens to control access to a fixed quantity of resources.
    private final TokenManager fTokenManager = new TokenManager(LocalConstants.sMAX_AVAILABLE_LICENSES);
    
    // Create a delayer to stagger the processes we create
    private final  CommandDelayer fCommandDelayer = new CommandDelayer();

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // These datastructures are used for managing the jobs that have been sent to
    // this scheduler.
    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    /**
     * An executor that offers a method to pause the execution of commands.
     */
    private final PausableThreadPoolExecutor fDispatchExecutor = new PausableThreadPoolExecutor(
            LocalConstants.sMAX_NUMBER_OF_WORKERS, LocalConstants.sMAX_NUMBER_OF_WORKERS, LocalConstants.sLOCAL_THREAD_LIFETIME,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            NamedThreadFactory.createDaemonThreadFactory(LocalScheduler.class.getSimpleName(), PackageInfo.LOGGER));

    /** Map holding commands that have been submitted. These are created and submitted
     * by tagging with a UUID, hence the ConcurrentHashMap.
     */
    private ConcurrentHashMap<UUID, AbstractLocalCommand> fCommandMap = new ConcurrentHashMap<UUID, AbstractLocalCommand>();

    /** The maximum number of workers offered by this scheduler. */
    private int fMaximumNumberOfWorkers;

    /** Get the maximum number of workers offered by this scheduler. */
    public int getMaximumNumberOfWorkers() {
        return fMaximumNumberOfWorkers;
    }
    
    /** Set the maximum number of workers offered by this scheduler. */
    public void setMaximumNumberOfWorkers(int maximumNumberOfWorkers) {
        // Only the upper bound of sMAX_NUMBER_OF_WORKERS is checked here.
        if (maximumNumberOfWorkers > LocalConstants.sMAX_NUMBER_OF_WORKERS) {
            throw new IllegalStateException("Too many licenses requested");
        }
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "LocalScheduler.setMaximumNumberOfWorkers from "
            + fMaximumNumberOfWorkers + " to " + maximumNumberOfWorkers);
        // The field changes at once, but the token pool changes only when the queued
        // TokenChangeCommand runs. Until then getNumberOfAvailableLicenses may not reflect the new
        // maximum.
        fMaximumNumberOfWorkers = maximumNumberOfWorkers;

        // call change maximum, which might wait if tokens are not available
        // an must not block the client thread.
        submitInOrder(new TokenChangeCommand(fTokenManager, maximumNumberOfWorkers, this));
    }

    // -------------------------------------------------------------------------
    // Support for acquiring the TokenManager lock.
    // -------------------------------------------------------------------------
    // This class takes and waits for a place in the turn queue before acquiring the TokenManager's lock.
    // This ensures that the commands are started in the order in which they are submitted by the client.
    // TOKENMANAGER IS NOW THE FINER-GRAINED LOCK. START ALWAYS WITH turnqueue.
    // FOR INFORMATION ON COMMAND LOCK AND JOBMANAGER LOCK, SEE AbstractLocalCommand and
    // DefaultEvaluatorExecutor.
    private final WaitForTurnQueue<Callable<Object>> fTurnQueue = new WaitForTurnQueue<Callable<Object>>();

    /**
     * How many tasks can we run at once, according to the maximum number of
     * workers.
     */
    public int getNumberOfAvailableLicenses() {
        // This is the number of tokens free right now, not the configured maximum number of
        // workers.
        return fTokenManager.getNumberOfAvailableTokens();
    }

    /**
     * Acquire the submitted number of tokens, blocking until that number is available.
     * This TokenManager policy is used when the onStart method of AbstractLocalCommand is run.
     * This method acquires the TokenManager lock before it can acquire the required number of tokens.
     * 
     * Throws TurnAbandonedException if the command's thread is interrupted before the SemaphoreToken is returned.
     * 
     * @throws InterruptedException 
     *            if interrupted while waiting
     * @throws WaitForTurnQueue.TurnAbandonedException
     *            if the calling thread is interrupted while waiting for the token.
     */
    public TokenManager.SemaphoreToken acquire(final AbstractLocalCommand command, final int numberOfTokens)
            throws InterruptedException, WaitForTurnQueue.TurnAbandonedException {

        return acquire(command, numberOfTokens, numberOfTokens);
    }

    /**
     * Acquire between a minimum and maximum number of tokens, blocking until at
     * least the minimum number is available.
     * 
     * This TokenManager policy is used when the onStart method of AbstractLocalCommand is run.
     * This method acquires the TokenManager lock before it can acquire the required number of tokens.
     * 
     * Throws TurnAbandonedException if the command's thread is interrupted before the SemaphoreToken is returned.
     * 
     * @see #acquireTokenManagerLock(java.util.concurrent.Callable)  to acquire the TokenManager lock.
     * 
     * @throws InterruptedException
     *            if interrupted while waiting
     * @throws WaitForTurnQueue.TurnAbandonedException
     *            if the calling thread is interrupted while waiting for the token.
     */
    public TokenManager.SemaphoreToken acquire(final AbstractLocalCommand command, final int minimumTokens,
            final int maximumTokens) throws InterruptedException, WaitForTurnQueue.TurnAbandonedException {

        // This checks the turn is valid, indicates the command is running, and waits for available tokens.
        try (final WaitForTurnQueue.TurnCloser closer = fTurnQueue.getTurn(command)) {
            // try-with-resources closes the turn as soon as acquire returns or throws. The tokens
            // stay held through the returned SemaphoreToken, not through the turn.
            return fTokenManager.acquire(minimumTokens, maximumTokens);
        }
    }

    /**
     * Acquire and return a Lock for access to Token Manager resources.
     * 
     * Throws TurnAbandonedException if the command's thread is interrupted before the SemaphoreToken is returned.
     * 
     * @see #acquire(com.mathworks.toolbox.distcomp.local.AbstractLocalCommand, int, int) 
     * Due to shared locks:
     * This TokenManager method acquires the the TokenManager lock, but does not aquire the tokens.
     * It is used when client methods, such as destroy and fetchOutputs of a Job, need access to TokenManager resources.
     * 
     * @param command ensures a valid turn based on the provided command instance.
     * @return turn the valid turn.
     * @throws com.mathworks.toolbox.parallel.pctutil.concurrent.WaitForTurnQueue.TurnAbandonedException 
     */
    public WaitForTurnQueue.TurnCloser acquireTokenManagerLock(final Callable<Object> command)
            throws WaitForTurnQueue.TurnAbandonedException {

        // The caller owns the returned closer and must close it to hand the turn on to the next
        // reserved command.
        WaitForTurnQueue.TurnCloser turn = fTurnQueue.getTurn(command);
        return turn;
    }

    /**
     * Pause command execution.
     */
    public void pause() {
        fDispatchExecutor.pause();
    }

    /**
     * Resume command execution.
     */
    public synchronized void resume() {
        fDispatchExecutor.resume();
    }

    /**
     * Abandon the turn reserved for the given callable.
     *
     * @param callable
     *            the callable whose turn is abandoned
     */
    public void cancel(final Callable<Object> callable) {
        // Frees the turn reserved in submitInOrder when that callable will not take it.
        fTurnQueue.turnAbandoned(callable);
    }

    /**
     * Submit a task to start a local command (job) in a concurrent executor service, without changing the TokenManager.
     *
     * @param command
     *            command to be started
     */
    Future<Object> submit(final AbstractLocalCommand command) {
        return submitInOrder(command);
    }

    /**
     * Submit a task in the correct order to start a local command.
     * 
     * @param command
     *            command to be started
     */
    private Future<Object> submitInOrder(final Callable<Object> command) {
        // The turn is reserved on the submitting thread before the executor sees the command.
        // getTurn can then admit commands in submission order even if pool threads start them in a
        // different order.
        fTurnQueue.reserveTurn(command);
        // The core and maximum pool sizes are both 512 and the queue is unbounded. Up to 512
        // commands run at once and the rest wait in the queue.
        return fDispatchExecutor.submit(command);
    }

    /**
     * Add a command to the command map
     *
     * @param id
     *            the ID of the command
     * @param command
     *            the command
     */
    void addCommand(final UUID id, final AbstractLocalCommand command) {
        // A second put with the same id replaces the earlier command.
        fCommandMap.put(id, command);
    }

    /**
     * Return the command associated with the given ID
     *
     * @param id
     *            the ID
     * @return the command
     */
    public AbstractLocalCommand getCommand(final UUID id) {
        // Returns null for an id that was never added or has already been removed.
        return fCommandMap.get(id);
    }

    /**
     * Remove a command from the command map.
     * 
     * @param id
     *            the ID of the command
     *
     * @return true if the command was removed, false otherwise
     */
    boolean removeCommand(final UUID id) {
        return fCommandMap.remove(id) != null;
    }
    
    private CommandDelayer getDelayer() {
        return fCommandDelayer;
    }
    
    /**
     * Delay for a while
     * 
     */
    public void delayBeforeStart() throws InterruptedException {
        getDelayer().delayBeforeStart();
    }
    
    /**
     * Set the delay to be used 
     * @param delay 
     *            the delay in milliseconds
     */
    public void setCommandDelay (long delay) {
        getDelayer().setDelay(delay);
    }
    
    /**
     * Get the current delay to be used 
     */
    public long getCommandDelay() {
        return getDelayer().getDelay();
    }
    
    
    /**
     * Get the delayer to use while creating the processes
     * 
     */
    public ProcessBuilderUtils.Delayer getDelayerForProcessConstruction () {
    	// This is the same delayer delayBeforeStart uses, so process construction and command
    	// starts share one spacing timeline.
    	return getDelayer();
    }
    
    
    /**
     * Private static class to handle delay of commands.
     */
    private static class CommandDelayer implements ProcessBuilderUtils.Delayer {
        /**
         * A delay of 0 turns spacing off. A last time of -1 means nothing has started yet, so the
         * first caller never waits.
         */
        private long fDelay = 0;
        private long fLastCommandTime = -1;
        private ReentrantLock fLock = new ReentrantLock();
        
        /**
         * Delay for a while (for use by ProcessBuilderUtils.Delayer)
         */
        @Override
        public void delay() throws InterruptedException {
            delayBeforeStart();    
        }
        
        /**
         * Delay for a while
         * 
         * These are coarse delays and accuracy is not expected.
         */
        void delayBeforeStart() throws InterruptedException {
            
            // With no delay, this returns without taking the lock or recording a start time.
            if (fDelay == 0) {
                return; // early return
            }
            
            // Ensure only one command controls the delay
            // Note that delayBeforeStart is called by command threads. It is important to protect the
            // delay, but it is not important that access to the queue of waiting threads is in the order
            // the commands were submitted by the client, so the lock is not fair.
            fLock.lockInterruptibly();
            try {   
                // Delay until ready. This is done in a loop as the wait
                // may return early.

                if (fLastCommandTime > 0) {
                    // A private lock object that nothing else can notify.
                    Object lock = new Object();
                    
                    // The values are copied while fLock is held, and fLock stays held during the
                    // wait. Other callers queue behind this one instead of computing their own
                    // waits.
                    long interval = fDelay;
                    long lastCommandTime = fLastCommandTime;
                    synchronized (lock) {
                        // Example: with a delay of 500 ms and the last start 200 ms ago, this
                        // waits about 300 ms. If the last start was 600 ms ago, it does not wait.
                        long delayNeeded = interval - (System.currentTimeMillis()-lastCommandTime);
                        while (delayNeeded > 0) {
                            if (delayNeeded > 0) {
                                lock.wait(delayNeeded);
                            }
                            delayNeeded = interval - (System.currentTimeMillis()-lastCommandTime);
                        }
                    }
                }


            } finally {
                // This runs in finally, so an interrupted wait still counts as a start and the
                // next caller is spaced from this moment.
                fLastCommandTime = System.currentTimeMillis();
                fLock.unlock();
            }
        }
        
        /**
         * Set the delay to be used 
         * @param delay 
         *            the delay in milliseconds
         */
        void setDelay (long delay) {
            // Applies from the next delayBeforeStart call. A negative value takes the lock but
            // never waits, because delayNeeded is always negative.
            fDelay = delay;
        }
        
        /**
         * Get the current delay to be used 
         */
        long getDelay() {
            return fDelay;
        }
    }

}
