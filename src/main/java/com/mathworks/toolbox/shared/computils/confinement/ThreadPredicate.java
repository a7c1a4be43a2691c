/*
 * Decides from a given thread whether it may make a confined call.
 */
package com.mathworks.toolbox.shared.computils.confinement;

/**
 * Whether a thread may make a call that ThreadCheck confines.
 */
public interface ThreadPredicate {
    boolean accept(Thread thread);
}
