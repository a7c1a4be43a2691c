/*
 * Stand-in for the host's file browser API: an action's code, run on its input.
 */
package com.mathworks.matlab.api.explorer;

public interface StatusRunnable<T> {
    Status run(T input);
}
