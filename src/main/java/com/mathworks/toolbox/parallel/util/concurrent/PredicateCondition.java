/*
 * Wraps a condition of a lock together with a predicate. The wait methods loop on the wrapped
 * condition until the predicate holds or time runs out, and the signal methods pass straight
 * through. As with any Condition, callers must hold the lock, and other threads must change the
 * state and signal while holding it.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

/**
 * A {@link Condition} whose waits return once its {@link Predicate} holds, tested with the lock
 * held, so spurious and early wake-ups wait again. A wait with a time limit returns whether the
 * predicate holds.
 */
public final class PredicateCondition implements Condition {

    private final Condition fCondition;
    private final Predicate fPredicate;

    /**
     * Package-private: instances come from ReentrantLock.newPredicateCondition, which pairs each
     * one with a condition of that same lock.
     */
    PredicateCondition(final Condition condition, final Predicate predicate) {
        fCondition = condition;
        fPredicate = predicate;
    }

    @Override
    public void await() throws InterruptedException {
        while (!fPredicate.test()) {
            fCondition.await();
        }
    }

    @Override
    public void awaitUninterruptibly() {
        while (!fPredicate.test()) {
            fCondition.awaitUninterruptibly();
        }
    }

    @Override
    public long awaitNanos(final long nanosTimeout) throws InterruptedException {
        long left = nanosTimeout;
        // Returns the original timeout unchanged when the predicate already holds, and zero or
        // less when time ran out first.
        while (!fPredicate.test() && left > 0) {
            left = fCondition.awaitNanos(left);
        }
        return left;
    }

    @Override
    public boolean await(final long time, final TimeUnit unit) throws InterruptedException {
        awaitNanos(unit.toNanos(time));
        return fPredicate.test();
    }

    @Override
    public boolean awaitUntil(final Date deadline) throws InterruptedException {
        // A deadline already past gives a negative timeout, so the predicate is tested once
        // without waiting.
        return await(deadline.getTime() - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void signal() {
        fCondition.signal();
    }

    @Override
    public void signalAll() {
        fCondition.signalAll();
    }
}
