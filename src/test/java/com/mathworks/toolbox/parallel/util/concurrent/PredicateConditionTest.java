/*
 * Checks that a PredicateCondition made by this package's ReentrantLock returns from await only
 * when its predicate is true, not merely when signalled. The main thread holds the lock while it
 * awaits. The signaller thread needs that same lock to signal, so await must release it while
 * waiting. The signaller sends a signal while ready is false, waits 100 ms, and then signals again
 * after setting ready.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class PredicateConditionTest {

    @Test
    public void awaitReturnsOnlyOnceThePredicateHolds() throws Exception {
        final ReentrantLock lock = new ReentrantLock();
        final AtomicBoolean ready = new AtomicBoolean(false);
        final PredicateCondition condition = lock.newPredicateCondition(ready::get);
        final Thread signaller = new Thread(() -> {
            lock.lock();
            try {
                // A signal while the predicate is false does not end the wait.
                condition.signalAll();
            } finally {
                lock.unlock();
            }
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                return;
            }
            lock.lock();
            try {
                ready.set(true);
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        });
        lock.lock();
        try {
            // No one signals and the predicate is false, so the await gives up after 50 ms and
            // returns false.
            assertFalse(condition.await(50, TimeUnit.MILLISECONDS));
            // The signaller starts only now and cannot take the lock until the next await releases
            // it, so both of its signals fall inside the second await.
            signaller.start();
            // The first signal finds ready false and the wait continues; it returns true only
            // after the second signal, about 100 ms later.
            assertTrue(condition.await(10, TimeUnit.SECONDS));
        } finally {
            lock.unlock();
        }
        // join ensures the signaller has finished and released the lock before the test ends.
        signaller.join();
    }
}
