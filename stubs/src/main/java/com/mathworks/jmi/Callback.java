/*
 * Stand-in for the host's engine interface: a callback that the engine's code listens to. Posting
 * it hands the arguments to the engine, which shows the call.
 */
package com.mathworks.jmi;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class Callback {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final int id = COUNT.incrementAndGet();

    public void postCallback() {
        postCallback(new Object[0]);
    }

    public void postCallback(Object[] args) {
        Matlab.log(this + Arrays.deepToString(args));
    }

    @Override
    public String toString() {
        return "callback " + id;
    }
}
