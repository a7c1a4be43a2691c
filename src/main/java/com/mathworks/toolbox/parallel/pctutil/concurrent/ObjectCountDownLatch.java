/*
 * Tracks which objects of a fixed set have not yet counted down, in one HashSet guarded by the
 * latch's monitor. countDown removes objects, complete and await read the set, and the removal
 * that empties it wakes all waiters. Membership follows the objects' equals and hashCode.
 */
package com.mathworks.toolbox.parallel.pctutil.concurrent;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A latch that opens once each of a given set of objects has counted down. An object counts once
 * however often it counts down; objects outside the set are ignored.
 *
 * @param <T> the type of the objects
 */
public final class ObjectCountDownLatch<T> {

    private final Set<T> fRemaining;

    public ObjectCountDownLatch(final Collection<? extends T> objects) {
        // The collection is copied, so duplicates collapse, and an empty collection makes the
        // latch open from the start.
        fRemaining = new HashSet<T>(objects);
    }

    public synchronized void countDown(final T object) {
        // Waiters are notified only on the removal that empties the set. With {a, b}, countDown(a)
        // wakes no one and countDown(b) wakes all waiters.
        if (fRemaining.remove(object) && fRemaining.isEmpty()) {
            notifyAll();
        }
    }

    /**
     * @return true if every object has counted down
     */
    public synchronized boolean complete() {
        return fRemaining.isEmpty();
    }

    /**
     * Waits until every object has counted down or the time has passed. An interrupt ends the
     * wait early; the thread's interrupt status is kept.
     *
     * @return true if every object has counted down
     */
    public synchronized boolean await(final long timeout, final TimeUnit unit) {
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        try {
            long left = deadline - System.nanoTime();
            // A timeout of zero or less skips the wait and just reports the current state.
            while (!fRemaining.isEmpty() && left > 0) {
                // timedWait releases the monitor while it waits. The time left is recomputed after
                // every wakeup, because a wakeup can be spurious.
                TimeUnit.NANOSECONDS.timedWait(this, left);
                left = deadline - System.nanoTime();
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return fRemaining.isEmpty();
    }
}
