/*
 * Stand-in for the host's engine event queue: runs work on the engine's thread (the same thread
 * as MatlabWorker's) and hands its result to callOnEdt on the Swing event thread.
 */
package com.mathworks.jmi.mdt;

import com.mathworks.jmi.MatlabWorker;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class MatlabEventQueue {
    private MatlabEventQueue() {
    }

    public static Future<Object> invoke(final MatlabCallable callable) {
        final CompletableFuture<Object> future = new CompletableFuture<>();
        new MatlabWorker<Object>() {
            @Override
            public Object runOnMatlabThread() throws Exception {
                try {
                    final Object result = callable.call();
                    future.complete(result);
                    return result;
                } catch (Exception e) {
                    future.completeExceptionally(e);
                    throw e;
                }
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                callable.callOnEdt(result, false);
            }
        }.start();
        return future;
    }
}
