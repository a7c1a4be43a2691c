/*
 * Defines four simple actions, each with whether it ends with the service started and whether it
 * clears the checkpoint. The two restarts are ordered sequences of simple actions, which
 * getAtomicActions returns step by step.
 */
package com.mathworks.toolbox.distcomp.control.servicerequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What a service request does to a service. START begins the service anew, removing what its
 * checkpoint folder held; RESUME starts it where it stopped; STOP stops it and keeps its
 * checkpoint folder; DESTROY stops it and removes that folder. The restarts are made of these:
 * a hard restart destroys and starts, a soft restart stops and resumes.
 */
public enum ServiceAction {
    START(true, true),
    RESUME(true, false),
    STOP(false, false),
    DESTROY(false, true),
    /**
     * These must stay after the constants they use. Their flags come from those constants while
     * this enum is being built.
     */
    HARD_RESTART(DESTROY, START),
    SOFT_RESTART(STOP, RESUME);

    private final boolean fIsStarting;
    private final boolean fNeedsCheckpointCleaning;
    private final List<ServiceAction> fAtomicActions;

    ServiceAction(final boolean isStarting, final boolean needsCheckpointCleaning) {
        fIsStarting = isStarting;
        fNeedsCheckpointCleaning = needsCheckpointCleaning;
        // A simple action is its own single step.
        fAtomicActions = Collections.singletonList(this);
    }

    ServiceAction(final ServiceAction... atomicActions) {
        // Taken from the last step: for HARD_RESTART it is START, and for SOFT_RESTART it is
        // RESUME, so both give true.
        fIsStarting = atomicActions[atomicActions.length - 1].fIsStarting;
        // A restart never cleans by itself. Any cleaning happens through its DESTROY and START
        // steps.
        fNeedsCheckpointCleaning = false;
        fAtomicActions = Collections.unmodifiableList(Arrays.asList(atomicActions));
    }

    /**
     * @return whether the action ends with the service started
     */
    public boolean isStarting() {
        return fIsStarting;
    }

    public boolean needsCheckpointCleaning() {
        return fNeedsCheckpointCleaning;
    }

    /**
     * @return the single starts and stops that the action is made of, in order
     */
    public List<ServiceAction> getAtomicActions() {
        return fAtomicActions;
    }
}
