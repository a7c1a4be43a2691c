/*
 * Stand-in for the host's desktop: something the desktop asks before it closes and then closes.
 */
package com.mathworks.widgets.desk;

public interface DTWindowCloser {
    boolean canClose();

    void close();
}
