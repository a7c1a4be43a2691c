/*
 * Accepts a thread only when it is the calling thread and that thread is the AWT event dispatch
 * thread; any other thread passed in is refused.
 */
package com.mathworks.toolbox.shared.computils.confinement.predicates;

import com.mathworks.toolbox.shared.computils.confinement.ThreadPredicate;

import java.awt.EventQueue;

/**
 * Only the event dispatch thread.
 */
public final class OnlyEDT implements ThreadPredicate {
    @Override
    public boolean accept(Thread thread) {
        return thread == Thread.currentThread() && EventQueue.isDispatchThread();
    }
}
