package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Defines an interface for a {@code RemoteMachineChore} that has something to wait for.
 */
interface AwaitableChore extends RemoteMachineChore {

    /** 
     * Wait for the chore to finish. Returns true if the chore finished
     * more or less successfully (or if it did not know whether it
     * finished successfully or not), false if it completed with an error.
     */
    boolean awaitEnd() throws RemoteMachineException, InterruptedException;

}
