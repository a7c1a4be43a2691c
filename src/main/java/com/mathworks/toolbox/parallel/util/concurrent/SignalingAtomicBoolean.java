/*
 * Keeps a boolean under its own monitor. set wakes all waiters, and each await loops until it sees
 * the value it wants, so a value flipped back before a waiter runs makes that waiter wait again.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

/**
 * A boolean that threads can wait on until it takes a value.
 */
public final class SignalingAtomicBoolean {

    private boolean fValue;

    public SignalingAtomicBoolean() {
        this(false);
    }

    public SignalingAtomicBoolean(final boolean initialValue) {
        fValue = initialValue;
    }

    public synchronized void set(final boolean value) {
        fValue = value;
        notifyAll();
    }

    /**
     * Waits until the value is true.
     */
    public synchronized void awaitTrue() throws InterruptedException {
        while (!fValue) {
            wait();
        }
    }

    /**
     * Waits until the value is false.
     */
    public synchronized void awaitFalse() throws InterruptedException {
        while (fValue) {
            wait();
        }
    }
}
