/*
 * Waits for a Process on a one-thread executor and exposes the outcome through a Future: a timed
 * wait, cancellation, and the exit code once the process has finished. Cancelling interrupts the
 * waiting thread, which destroys the process and ends the task.
 */
package com.mathworks.toolbox.parallel.mapreduce;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProcessWrapper {
    
    private final Future<Integer> fFuture;
    
    public ProcessWrapper(Process process) {
        fFuture = launchThread(process);
    }
    
    public boolean waitFor(long timeout, TimeUnit unit) throws InterruptedException {
        try {
            fFuture.get(timeout, unit);
            return true;
        } catch (TimeoutException e) {
            return false;
        } catch (ExecutionException e) {
            // it could theoretically throw an InterruptedException
            throw new RuntimeException(e);
        }
    }

    public void cancel() {
        fFuture.cancel(true);
    }
    
    public int getExitValue() {
        try {
            // A zero timeout reads the result without waiting. After cancel, the Future throws
            // CancellationException, which lands in the generic catch below.
            return fFuture.get(0, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // Process not finished, which is bad
            throw new IllegalStateException();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    private static Future<Integer> launchThread(Process process) {
        final Process internalProcess = process; // must be final
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<Integer> future = executorService.submit(new Callable<Integer>() {
            @Override
            public Integer call() throws InterruptedException {
                try {
                    internalProcess.waitFor();
                    return internalProcess.exitValue();
                } catch (InterruptedException e) {
                    // Destroying here makes cancel stop the process itself, not only the thread
                    // waiting on it.
                    internalProcess.destroy();
                    throw e;
                }
            }
        });
        // shutdown accepts no new tasks but still runs the submitted one, so the worker thread
        // exits once the process ends.
        executorService.shutdown();
        return future;
    }
}
