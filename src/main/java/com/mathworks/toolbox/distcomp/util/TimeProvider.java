/*
 * Lets callers read the current time in milliseconds through an interface.
 */
package com.mathworks.toolbox.distcomp.util;

/**
 * A source of the current time, so that time can be controlled where it is used.
 */
public interface TimeProvider {
    long currentTimeMillis();
}
