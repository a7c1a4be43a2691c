/*
 * Stand-in for the host's utilities: work that takes one argument.
 */
package com.mathworks.util;

public interface ParameterRunnable<T> {
    void run(T argument);
}
