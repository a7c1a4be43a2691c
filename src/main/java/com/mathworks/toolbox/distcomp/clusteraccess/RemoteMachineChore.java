package com.mathworks.toolbox.distcomp.clusteraccess;

import java.util.List;

/**
 * Interface implemented by all chores which are run on remote machines.  
 */
public interface RemoteMachineChore {

    /**
     * Cancel this chore.  The chore should end and signal the end afterwards.
     */
    void cancel();

    /**
     * Has this chore ended?
     */
    boolean hasEnded();

    /**
     * Accessor to get problems encountered
     * @return problems encountered
     */
    List<Throwable> getProblems();

    /**
     * Produce a prefix for logging
     */
    String logPrefix();
}
