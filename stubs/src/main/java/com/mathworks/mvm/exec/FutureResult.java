/*
 * Stand-in for the host's engine: the result of a request, already complete because the engine
 * stand-in answers at once.
 */
package com.mathworks.mvm.exec;

import java.util.concurrent.CompletableFuture;

public final class FutureResult<V> {
    private final CompletableFuture<V> future = new CompletableFuture<>();

    private FutureResult() {
    }

    public static <V> FutureResult<V> done(V value) {
        FutureResult<V> result = new FutureResult<>();
        result.future.complete(value);
        return result;
    }

    public static <V> FutureResult<V> failed(Exception cause) {
        FutureResult<V> result = new FutureResult<>();
        result.future.completeExceptionally(cause);
        return result;
    }
}
