/*
 * Extends the standard reentrant lock with one factory for predicate conditions. Locking itself is
 * unchanged, and the lock is nonfair, as the no-argument constructor makes it.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

/**
 * A reentrant lock whose conditions can be tied to a {@link Predicate}.
 */
public class ReentrantLock extends java.util.concurrent.locks.ReentrantLock {

    private static final long serialVersionUID = 1L;

    public ReentrantLock() {
        super();
    }

    /**
     * Returns a condition of this lock whose waits end only once the predicate holds.
     */
    public PredicateCondition newPredicateCondition(final Predicate predicate) {
        return new PredicateCondition(newCondition(), predicate);
    }
}
