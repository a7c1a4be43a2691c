/*
 * A condition that PredicateCondition retests each time its wait wakes.
 */
package com.mathworks.toolbox.parallel.util.concurrent;

/**
 * A condition on state guarded by a lock, tested while the lock is held.
 */
public interface Predicate {
    boolean test();
}
