package com.mathworks.toolbox.distcomp.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AWT utility methods.
 */

public class AWTUtilities {

    /**
     * This class should not be instantiated.
     */
    private AWTUtilities() {
    }

    /**
     * Invoke the given work via com.mathworks.jmi.AWTUtilities.invokeAndWait(),
     * wait for it to complete and then throw the exception if any occurred.
     *
     * @param runnableWork The work to be done.
     */
    public static void invokeAndWait(final Runnable runnableWork)
        throws InterruptedException, ExecutionException {

        // Wrap the Runnable in a Callable so that we get exception processing
        // for free
        Callable<Object> callableWork = new Callable<Object>() {
            // Wrapping lets an exception from run() come back through the Future as an
            // ExecutionException.
            @Override public Object call() throws Exception {
                runnableWork.run();
                return null;
            }
        };

        // Invoke the Callable and block on the returned Future to obtain the
        // result.  This causes the exception, if any, to be thrown back.
        invokeAndWait(callableWork).get();
    }


    /**
     * Invoke the given work via com.mathworks.jmi.AWTUtilities.invokeAndWait(),
     * wait for it to complete and then return the
     * {@link java.util.concurrent.Future} referencing the result. 
     *
     * @param callableWork The work to be done.
     */
    public static <V> Future<V> invokeAndWait(final Callable<V> callableWork)
    {
        // The holder carries the Future from the event thread to this thread, and must be final to
        // be captured by the anonymous Runnable.
        final AtomicReference<Future<V>> result = new AtomicReference<Future<V>>();
        
        try {
            
            // Invoke the given work
            com.mathworks.jmi.AWTUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Catching Throwable, Errors included, means the Runnable itself never
                        // throws; the failure reaches the caller through get().
                        result.set(new CompletedFuture<V>(callableWork.call()));
                    } catch (Throwable throwable) {
                        result.set(new CompletedFuture<V>(throwable));
                    }
                }
            });
            
        } catch (Throwable throwable) {
            // com.mathworks.jmi.AWTUtilities.invokeAndWait() is declared to
            // throw Throwable; the runnable itself catches everything, so
            // just wrap anything thrown in a runtime exception.
            throw new RuntimeException(throwable);
        }
        
        // The Future is already completed, so get() on it never blocks.
        return result.get();
    }

    /**
     * Simple implementation of {@link java.util.concurrent.Future} that holds the value or
     * {@link Throwable} resulting from an operation that has already occurred.
     */
    private static class CompletedFuture<V> implements Future<V> {
       
        // The value or exception
        private final V fResult;
        /**
         * Only one of the two fields is meaningful. A null fException marks success, so a null
         * result is a valid outcome.
         */
        private final Throwable fException;
        
        /** Constructor */
        private CompletedFuture(V result) { 
            fResult = result;
            fException = null;
        }
        
        /** Constructor */
        private CompletedFuture(Throwable exception) { 
             // A null exception here would make get() return null as if the work succeeded.
             fException = exception; 
             fResult = null;
        }
        
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The work has already run, so there is nothing left to cancel.
            return false; // Not cancellable for this implementation
        }

        @Override
        public boolean isCancelled() {
            return false; // Not cancellable for this implementation
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            if (fException == null) {
                return fResult;
            } else {
                // The cause of the ExecutionException is the original Throwable, including Errors.
                throw new ExecutionException(fException);
            }
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws InterruptedException,
                                                         ExecutionException,
                                                         TimeoutException {
            // The timeout is ignored because the result is already present.
            return get();
        }

        @Override
        public boolean isDone() {
            return true; // This implementation is always done
        }     
    }
}
