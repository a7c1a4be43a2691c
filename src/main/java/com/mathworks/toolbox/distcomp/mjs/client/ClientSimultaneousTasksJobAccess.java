package com.mathworks.toolbox.distcomp.mjs.client;

import net.jini.id.Uuid;

/**
 * Interface to the subset of remote calls that comprise the SimultaneousTasksJob
 * interface.
 */
public interface ClientSimultaneousTasksJobAccess extends ClientJobAccess, ReadOnlyClientSimultaneousTasksJobAccess {

    /**
     * One parallel tag per job id, matched to uuids by position.
     */
    void setParallelTag(Uuid[] uuids, String[] parallelTag) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;
}
