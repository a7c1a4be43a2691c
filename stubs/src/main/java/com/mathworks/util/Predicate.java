/*
 * Stand-in for the host's predicate (com.mathworks.util).
 */
package com.mathworks.util;

public interface Predicate<T> {
    boolean accept(T object);
}
