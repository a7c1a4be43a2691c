package com.mathworks.toolbox.distcomp.clusteraccess;

/**
 * Supertype of chores that can be run in their own threads.
 *
 */
public interface RunnableRemoteMachineChore extends RemoteMachineChore, AwaitableChore, Runnable
{
}
