/*
 * The predicate that never confines: accept returns true for every thread, including null.
 */
package com.mathworks.toolbox.shared.computils.confinement.predicates;

import com.mathworks.toolbox.shared.computils.confinement.ThreadPredicate;

/**
 * Any thread.
 */
public final class AnyThread implements ThreadPredicate {
    @Override
    public boolean accept(Thread thread) {
        return true;
    }
}
