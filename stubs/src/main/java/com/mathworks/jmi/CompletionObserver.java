/*
 * Stand-in for the host's engine: told when an engine request completes.
 */
package com.mathworks.jmi;

public interface CompletionObserver {
    void completed(int status, Object result);
}
