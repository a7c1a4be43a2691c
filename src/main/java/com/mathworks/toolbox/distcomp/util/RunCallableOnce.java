package com.mathworks.toolbox.distcomp.util;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 
 * <p> Wrapper to guarantee that the wrapped Callable class is only executed once. </p>
 * 
 * <p> This is used to ensure that when both call&#40;&#41; and run&#40;&#41; can both be called that
 * general code can call either one or both and know that only the first call will execute the 
 * underlying code while subsequent calls will get the return value if this was a Callable. </p>
 *
 */
public class RunCallableOnce<V> implements Callable<V>, Runnable
{
    // Underlying code to be called. This is cleared when first called so we don't have any
    // extra copy of the underlying code around.
    private Callable<V> fObjectToCall;

    private final AtomicBoolean fHasBeenRun;

    /**
     * <p> The output of Callable.call &#40; &#41; from the underlying Callable (if it has been run). </p>
     */
    private V fResult;

    /**
     * <p> The Exception thrown by executing the code in the underlying Callable (if it has been run). </p>
     */
    private Exception fException;
    
    public RunCallableOnce(Callable<V> objectToCall) 
    {
        // The assert runs only when assertions are enabled. Without it, a null is accepted here,
        // and the first call fails with a NullPointerException that is then stored and rethrown.
        assert objectToCall != null : "RunCallableOnce cannot be passed a null object";
        
        fHasBeenRun = new AtomicBoolean(false);
        
        fObjectToCall = objectToCall;
    }
    
    /**
     * <p>Wrap a Runnable. To allow this, the output of call&#40;&#41; for a run-once invocation will always be null. </p>
     */
    public RunCallableOnce(final Runnable objectToCall)
    {
        // The adapter always returns null, so call() on an instance wrapping a Runnable yields
        // null. Unchecked exceptions from run() are stored like any other.
        this (new Callable<V>() {
                public V call() throws Exception {
                    objectToCall.run();
                    
                    return null;
                }
            });
    }
    
    /**
     * <p> Invoke the call method of the underlying Callable. If this is the first time
     * that this invoked (or run &#40;&#41;) method has been called, this will execute the
     * underlying code and store its result and throw any exception. Otherwise, this will
     * simply return the same result as the result of the first invocation (or throw the same 
     * Exception).</p>
     * 
     * @return the output from the underlying code that was invoked.
     * @throws Exception if the underlying code throws an Exception.
     */
    public V call() throws Exception
    {
        // Later calls rethrow the same exception instance that the first call threw.
        return runMethod();
    }
    
    /**
     * <p> Invoke the run method of the underlying Callable. This only differs from
     * the call &#40;&#41; method in that this will not throw the Exception (if it is one),
     * but it will still be stored and handled in the same manner. </p>
     * 
     * @see #call()
     */
    public void run()
    {
        try {
            // The exception is still stored here, so a later call() rethrows it. An Error is not
            // caught and propagates from run().
            runMethod();
        } catch (Exception e) {
            // We do nothing here on the expectation that the user called the run method
            // and will probably call the call method if the methods throws an Exception.
            // The exception will still be stored and thrown in the latter case. 
        }
    }

    /**
     * Has the underlying code been invoked previously?
     * @return true if the code has been run previously (so a further invocation of it
     * would return the same result). 
     */
    public boolean hasBeenRun()
    {
        // This reads the flag without the lock. It turns true as soon as execution starts, not
        // when it finishes.
        return fHasBeenRun.get();
    }
    
    /**
     * Lock used to ensure that only one call to runMethod can execute the underlying code at
     * any one point in time. This makes the code thread-safe.
     */
    final private Object fRunMethodLock = new Object();    
    
    /**
     * <p>Has the underlying code been run already? If not, run it now. If so then return the necessary
     * results from the underlying field. </p>
     * 
     * @return the result from the underlying callable if the method has not been called before. If
     * it has been called before, then its return value is taken from the previous result that was
     * returned.
     * @throws Exception if the underlying method has not been called before and it threw an exception.
     * If it has been called, then this will throw the same Exception that the underlying method previously
     * threw.
     */
    private V runMethod() throws Exception
    {
        // The lock is held for the whole underlying call. Concurrent callers wait for the first to
        // finish, and they see the fResult or fException it wrote.
        synchronized (fRunMethodLock) {
            if (!fHasBeenRun.get()) {
                return runMethodOnce();
            } else {
                if (fException != null) { 
                    throw fException;
                } else {
                    return fResult;
                }
            }
        }
    }

    /**
     * <p> Run the underlying code for the first time. </p>
     * @return the result of running the underlying code
     * @throws Exception if the underlying code throws one.
     *
     */
    private V runMethodOnce() throws Exception
    {
        assert !fHasBeenRun.get() : "Attempt to run the same code twice";
        assert fObjectToCall != null : "RunCallableOnce cannot be passed a null object";
        
        // The flag is set before the call so that a throwing call still counts as run. Because
        // synchronized is reentrant, a nested call from the underlying code on the same thread
        // gets the still-null result.
        fHasBeenRun.set(true);
        try {
            // An Error thrown here is not stored. The flag is already set, so later calls return
            // the null result.
            fResult = fObjectToCall.call();
            return fResult;
        } catch (Exception e) {
            fException = e;
            throw e;
        } finally {
            // Dropping the reference lets the wrapped object be collected once it has run,
            // whatever the outcome.
            fObjectToCall = null;
        }
    }
}
