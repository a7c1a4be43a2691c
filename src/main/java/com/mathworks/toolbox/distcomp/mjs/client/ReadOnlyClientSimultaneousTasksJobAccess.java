/*
 * Adds to the job reads the parallel setup of jobs whose tasks run together.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobSetupInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * What a client reads of jobs whose tasks run at the same time.
 */
public interface ReadOnlyClientSimultaneousTasksJobAccess extends ReadOnlyClientJobAccess {

    /**
     * Returns one setup info per job id.
     */
    ParallelJobSetupInfo[] getParallelJobSetupInfo(Uuid[] uuids) throws RemoteException, MJSException;

    /** @return for each job id, whether the task id at the same place leads the job's tasks */
    boolean[] isLeadingTask(Uuid[] uuids, Uuid[] secondaryUuids) throws RemoteException, MJSException;

    /**
     * Returns one lab count per job id, in the same order.
     */
    int[] getNumLabs(Uuid[] uuids) throws RemoteException, MJSException;
}
