/*
 * Declares a two-step handover of a session's labs: a caller first obtains a token from
 * acquireCurrentHolderToken, then passes it with itself to setCurrentHolder, and later gives the
 * labs back with releaseCurrentHolder. A caller that gets null after the timeout has no token to
 * pass on.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * Hands the labs of a session to one holder at a time (an spmd block, a parfor loop, the task
 * queue). A would-be holder first acquires the token, then becomes the holder with it, and
 * releases the labs when done.
 */
public interface ResourceManager {
    /**
     * @return the current holder, or null when nobody holds the labs.
     */
    Object getCurrentHolder();

    /**
     * Waits until there is no holder and no outstanding token.
     *
     * @return the token, or null if it could not be had within the timeout.
     */
    Object acquireCurrentHolderToken(long timeoutMillis) throws InterruptedException;

    void setCurrentHolder(Object holder, Object token);

    void releaseCurrentHolder(Object holder);

    /**
     * Forgets the holder and any outstanding token.
     */
    void reset();
}
