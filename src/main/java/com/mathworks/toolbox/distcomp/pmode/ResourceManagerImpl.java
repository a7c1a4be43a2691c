package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.ResourceManager;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.concurrent.Predicate;
import com.mathworks.toolbox.parallel.util.concurrent.ReentrantLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * Protocol: acquireCurrentHolderToken, then setCurrentHolder(obj, token), then
 * releaseCurrentHolder(obj). The token is available only with no holder and no outstanding
 * acquisition.
 */
class ResourceManagerImpl implements ResourceManager {
    
    /**
     * The object which is currently the holder, or null if there is none.
     */
    private Object fCurrentHolder;
    
    /**
     * Boolean flag that indicates if the token has been acquired by 'someone'. It's
     * used in assertions and in deciding whether the token is available.
     */
    private boolean fTokenAcquired;
    
    /** The currently tracked token */
    private final Object fToken;
    
    /** Lock protecting the mutable state */
    private final ReentrantLock  fLock;

    /** Condition to track the availability of the token */
    private final Condition fTokenAvailable;
 
    
    ResourceManagerImpl(){
        fToken = new Object();
        fCurrentHolder = null;
        fTokenAcquired = false;
    
        // The fLock protects the mutable state field of this class
        fLock = new ReentrantLock();
        // The condition is tied to isTokenAvailable, which reads fields guarded by fLock.
        fTokenAvailable = fLock.newPredicateCondition(new Predicate() {
            public boolean test() {
                return isTokenAvailable();
            }
        });
    }
    
    // Javadoc inherited.
    public Object getCurrentHolder() {
        fLock.lock();
        try {
            return fCurrentHolder;
        } finally {
            fLock.unlock();
        }
    }
    
    // Javadoc inherited.
    public Object acquireCurrentHolderToken(long timeoutMillis) throws InterruptedException {
        fLock.lock();
        try{
            PackageInfo.LOGGER.log(
                    DistcompLevel.FOUR, 
                    "Waiting to acquire token to become the current holder (current is now: " + fCurrentHolder + ")");
            
            // On timeout this returns null. The caller then holds no token and must not call
            // setCurrentHolder.
            boolean result = fTokenAvailable.await(timeoutMillis, TimeUnit.MILLISECONDS);
            
            PackageInfo.LOGGER.log(
                    DistcompLevel.FOUR, 
                    "Finished waiting to acquire token with result: " + result);
            
            if (result) {
                // Set before unlocking, so any other waiter woken later sees the token as taken.
                fTokenAcquired = true;
                return fToken;
            } else {
                return null;
            }
        } finally {
            fLock.unlock();
        }            
    }
    
    // Javadoc inherited.
    public void setCurrentHolder(Object obj, Object token) {
        fLock.lock();
        try{
            assert(fToken.equals(token))  : "Token passed in is not equal to the current token object"; 
            assert(fTokenAcquired)        : "Token is not currently acquired";
            
            PackageInfo.LOGGER.log(
                    DistcompLevel.FOUR, 
                    "Current holder set to " + obj);
            
            fCurrentHolder = obj;
            // The holder is now non-null, so the token stays unavailable and nobody is signalled
            // until releaseCurrentHolder.
            fTokenAcquired = false;
        } finally {
            fLock.unlock();
        }
    }
    
    // Javadoc inherited.
    public void releaseCurrentHolder(Object obj){
        fLock.lock();
        try {
            assert(fCurrentHolder != null && fCurrentHolder.equals(obj) && !fTokenAcquired)
                : "ReleaseCurrentHolder called by another object : " + obj;
            
            fCurrentHolder = null;
    
            PackageInfo.LOGGER.log(
                    DistcompLevel.FOUR, 
                    "Releasing the current holder token");

            // One waiter is enough, since only one can take the token.
            fTokenAvailable.signal();
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Checks if the token is available 
     */
    private boolean isTokenAvailable(){
        return (fCurrentHolder == null && !fTokenAcquired);
    }
    
    /**
     * Resets the resource manager for a new session
     * 
     */
    public void reset(){
        fLock.lock();
        try {
            PackageInfo.LOGGER.log(
                    DistcompLevel.FOUR,
                    "RESET called");
            
            // Drops the holder without any check, so an earlier holder calling
            // releaseCurrentHolder afterwards fails its assertion.
            fCurrentHolder = null;
            fTokenAcquired = false;
            // Every waiter is woken to recheck availability under the lock.
            fTokenAvailable.signalAll();
        } finally {
            fLock.unlock();
        }
    }
}
