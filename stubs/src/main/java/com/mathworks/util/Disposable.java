/*
 * Stand-in for the host's disposal protocol (com.mathworks.util): something that releases what it
 * holds when disposed.
 */
package com.mathworks.util;

public interface Disposable {
    void dispose();
}
