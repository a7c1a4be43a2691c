package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Predicate;
import com.mathworks.toolbox.parallel.util.concurrent.PredicateCondition;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.LinkedList;

/**
 * Manager of tokens, which can be acquired by jobs to gain access to a finite number of processing elements.
 */
class TokenManager {

    /**
     * After each release, fAvailableTokens is at most fTotalTokens. Waiters are served strictly in
     * arrival order.
     */
    private ReentrantLock fDataLock;
    private int fTotalTokens;
    private int fAvailableTokens;
    /**
     * FIFO queue. A head that cannot yet be satisfied blocks everyone behind it, even requests
     * that would fit.
     */
    private LinkedList<WaitingToken> fWaitingTokens;

    /**
     * Constructor for the Token manager, which can be requested a certain number of tokens to be acquired for later
     * use.  Once those tokens are no longer required, they are to be released back into the manager to be 
     * later given out to waiting threads.
     *
     * @param numberOfTokens number of tokens to dispense at once
     */
    TokenManager(final int numberOfTokens) {
        fTotalTokens = numberOfTokens;
        fAvailableTokens = numberOfTokens;
        fWaitingTokens = new LinkedList<WaitingToken>();
        fDataLock = new ReentrantLock();
    }

    /**
     * Equivalent to calling {@link #acquire(int, int)} with both parameters the same.
     *
     * @param numberOfTokensPerRequest
     * @return a SemaphoreToken which is used for future release calls.
     * @throws InterruptedException as for {@link #acquire(int, int)}
     */
    SemaphoreToken acquire(final int numberOfTokensPerRequest) throws InterruptedException {
        return acquire(numberOfTokensPerRequest, numberOfTokensPerRequest);
    }

    /**
     * Requests a number of tokens from the manager.  If the minimum number is currently available and nobody is
     * waiting, as many tokens as possible up to the maximum are handed out at once.  Otherwise the caller waits in
     * line until its minimum can be met, after which it is given as many tokens as possible up to the maximum.
     *
     * @param minimumNumberOfTokens minimum number of tokens requested
     * @param maximumNumberOfTokens maximum number of tokens requested
     * @return a SemaphoreToken to record number of allocated tokens
     * @throws InterruptedException if interrupted whilst waiting for tokens, and will discard any tokens which
     * have already been handed over to the method.
     * @throws IllegalStateException if the minimum number exceeds the total number of tokens
     */
    SemaphoreToken acquire(final int minimumNumberOfTokens, final int maximumNumberOfTokens) throws InterruptedException {
        // Checked only when assertions are enabled.
        assert minimumNumberOfTokens <= maximumNumberOfTokens : "Min number requested must be less than or equal to max";
        SemaphoreToken token;
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Entering TokenManager.acquire with min = " + minimumNumberOfTokens + ", max = " + maximumNumberOfTokens +
                ". fTotalTokens: " + fTotalTokens + ", fAvailableTokens: " + fAvailableTokens);
        // Taken before the try, so a failed or interrupted lock attempt never reaches the unlock
        // in finally.
        fDataLock.lockInterruptibly();
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Acquired TokenManager lock (" + fDataLock + ") for TokenManager.acquire");
            // A minimum that exceeds the total could never be met, so it fails at once instead of
            // waiting forever.
            if (minimumNumberOfTokens > fTotalTokens) {
                throw new IllegalStateException("Too many licenses requested");
            } else if (minimumNumberOfTokens <= fAvailableTokens && fWaitingTokens.isEmpty()) {
                // If the minimum number can be satisfied in an iteration, request as many as it would like.
                int numToAcquire = Math.min(maximumNumberOfTokens, fAvailableTokens);
                // Example: 5 available, min 2, max 8 gives 5 tokens and leaves 0 available.
                fAvailableTokens -= numToAcquire;
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "TokenManager.acquire(" + minimumNumberOfTokens + "," + maximumNumberOfTokens +
                        ") actually acquired " + numToAcquire + ", fAvailableTokens now: " + fAvailableTokens);
                token = new SemaphoreToken(numToAcquire, this);
            } else {
                // There are not enough tokens left, or others are already waiting, so this thread waits in line.
                final WaitingToken myToken = new WaitingToken(minimumNumberOfTokens, maximumNumberOfTokens);
                // Queued under the lock; release hands out tokens from the head in order.
                fWaitingTokens.add(myToken);
                try {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "About to wait for tokens to become available");
                    myToken.await();
                    // Set by release when the total shrank below this waiter's minimum while it
                    // waited.
                    if (myToken.fException != null) {
                        throw myToken.fException;
                    } else {
                        assert myToken.fNumAcquired >= minimumNumberOfTokens : "Incorrect number acquired";
                    }
                    token = new SemaphoreToken(myToken.fNumAcquired, this);
                } catch (InterruptedException ie) {
                    // This thread should no longer be waiting, so they should be removed.
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Caught InterruptedException whilst waiting for tokens");
                    // Removing is a no-op if release already dequeued this waiter.
                    fWaitingTokens.remove(myToken);
                    // If you are both interrupted and woken up for tokens, however unlike to happen, the tokens
                    // shouldn't stay leaked forever.  Note that you don't need to do anything if you are still
                    // in the list of waiting tokens.
                    if (myToken.fNumAcquired > 0) {
                        this.release(myToken.fNumAcquired);
                    }
                    throw ie;
                } finally {
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Finished waiting for tokens to become available");
                }
            }
        } finally {            
            fDataLock.unlock();
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Released TokenManager lock (" + fDataLock + ")");
        }
        return token;
    }

    /**
     * Thread-safe method which should be called after an acquired token is no longer in use.  Will not release any
     * extra tokens into the number available if called by multiple threads, or the same thread multiple
     * times.
     *
     * @param token a SemaphoreToken to release, having been returned from {@link #acquire(int, int)}.
     */
    void release(final SemaphoreToken token) {
        // Only the first release of a token returns its count, so closing twice or releasing from
        // several threads frees the tokens once.
        int numAcquired = token.setReleased();
        if (numAcquired > 0) {
            release(numAcquired);
        }
    }

    /**
     * Internal method to release and distribute the number of tokens
     * @param numReleased required number of tokens
     */
    private void release(final int numReleased) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Entering TokenManager.release with num = " + numReleased);
        fDataLock.lock();
        try {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Acquired TokenManager lock (" + fDataLock + ") for TokenManager.release");
            fAvailableTokens += numReleased;
            // Capped at the total. Example: total 4, available 3, releasing 2 leaves 4 available.
            fAvailableTokens = Math.min(fTotalTokens, fAvailableTokens);
            while (!fWaitingTokens.isEmpty()) {
                final WaitingToken firstWaitingToken = fWaitingTokens.getFirst();
                // A waiter whose minimum exceeds a reduced total is failed, dequeued and woken,
                // and the loop moves on to the next waiter.
                if (firstWaitingToken.fMinRequested > fTotalTokens) {
                    firstWaitingToken.fException = new IllegalStateException("Too many licenses requested");
                } else if (firstWaitingToken.fMinRequested > fAvailableTokens) {
                    // If there are still tokens waiting, stop handing out tokens to waiting threads...
                    break;
                } else {
                    // Otherwise, distribute the remaining tokens to waiting threads.  Again, as an optimisation, give
                    // as many tokens as possible.
                    firstWaitingToken.fNumAcquired = Math.min(firstWaitingToken.fMaxRequested, fAvailableTokens);
                    fAvailableTokens -= firstWaitingToken.fNumAcquired;
                    PackageInfo.LOGGER.log(DistcompLevel.FOUR, "TokenManager waiting token being given: " + firstWaitingToken.fNumAcquired +
                            ", fAvailableTokens now: " + fAvailableTokens);
                }
                /*
                 * Remove the token from the list of waiting tokens and signal the thread waiting on this token.
                 */
                fWaitingTokens.removeFirst();
                // Dequeued and signalled under the lock, so the woken thread sees fNumAcquired or
                // fException already set.
                firstWaitingToken.signal();
            }
        } finally {
            fDataLock.unlock();
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Released TokenManager lock (" + fDataLock + ")");
        }
    }

    /**
     * Method to set the number of available tokens in the pool.  This is only to be
     * used when the default parameter for the pool is set by some other algorithm other
     * than passed into a constructor.
     *
     * @param numberOfTokens can be any positive integer
     */
    void setTotalNumberOfTokens(final int numberOfTokens) {
        assert numberOfTokens > 0 : "Total number of licenses must be greater than zero";
        // The lock is held across release, which takes the same lock again; this relies on the
        // lock being reentrant.
        fDataLock.lock();
        try {
            int oldTotalNumberOfTokens = fTotalTokens;
            // Negative when shrinking. Example: total 8 with 8 available, set to 6, gives a change
            // of -2 and 6 available. Growing from total 4 with 0 available to 6 frees 2 for
            // waiters.
            int change = numberOfTokens - oldTotalNumberOfTokens;
            fTotalTokens = numberOfTokens;
            release(change);
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "TokenManager.setTotalNumberOfTokens(" + numberOfTokens + ") changed " +
                    "from " + oldTotalNumberOfTokens + " with change of " + change);
        } finally {
        fDataLock.unlock();
        }
    }

    /**
     * Gets the accepted number of tokens that are available to be distributed.  This value can change, and is not
     * guaranteed upon a successful {@link #acquire(int, int)} that as many will be allocated.
     *
     * @return number of tokens
     */
    int getNumberOfTokens() {
        fDataLock.lock();
        try {
            return fTotalTokens;
        } finally {
            fDataLock.unlock();
        }
    }

    /**
     * Gets the number of tokens that are currently available to be distributed amongst threads, given they are not
     * currently waiting in line.
     *
     * @return number of tokens available
     */
    int getNumberOfAvailableTokens() {
        fDataLock.lock();
        try {
            return fAvailableTokens;
        } finally {
            fDataLock.unlock();
        }
    }

    /**
     * Inner class to use in the queue, where each instance of this class consists of a waiting thread.
     */
    private class WaitingToken {
        private final int fMaxRequested;
        private final int fMinRequested;
        private int fNumAcquired;
        private IllegalStateException fException;
        private boolean fSignalled;
        private final PredicateCondition fCondition;

        private WaitingToken(final int minNumber, final int maxNumber) {
            fMaxRequested = maxNumber;
            fMinRequested = minNumber;
            // -1 means not yet granted. It stays -1 when the waiter is failed with an exception,
            // so acquire's interrupt path returns nothing.
            fNumAcquired = -1;
            fException = null;
            fSignalled = false;
            // The predicate is the signalled flag, which is set only by signal while the data lock
            // is held.
            fCondition = fDataLock.newPredicateCondition(new Predicate() {
                public boolean test() {
                    return fSignalled;
                }
            });
        }

        void await() throws InterruptedException {
            fCondition.await();
        }

        void signal() {
            fSignalled = true;
            fCondition.signal();
        }
    }

    /**
     * AutoCloseable so try-with-resources returns the tokens. Closing more than once has no
     * further effect.
     */
    static class SemaphoreToken implements AutoCloseable {

        private int fNumAcquired;
        private boolean fTokenHasBeenReleased = false;
        private TokenManager fTokenManager;

        private SemaphoreToken(final int numAcquired, TokenManager tokenManager) {
            fNumAcquired = numAcquired;
            fTokenManager = tokenManager;
        }

        public synchronized int getNumberAcquired() {
            return fNumAcquired;
        }

        public synchronized boolean hasBeenReleased() {
            return fTokenHasBeenReleased;
        }

        @Override
        public void close() {
            fTokenManager.release(this);
        }

        /**
         * Returns the count on the first call and 0 afterwards.
         */
        private synchronized int setReleased() {
            if (fTokenHasBeenReleased) {
                return 0;
            }
            fTokenHasBeenReleased = true;
            return fNumAcquired;
        }

    }
}
