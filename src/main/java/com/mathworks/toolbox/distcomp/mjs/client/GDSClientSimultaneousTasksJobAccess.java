/*
 * Adds queries specific to simultaneous-task jobs on top of the job getters, reading records from
 * the same DatabaseStorage and casting each to SimultaneousTasksJob. Unlike the parent, these
 * loops run to workUnitImpls.length. If storage returns fewer records than ids, the trailing
 * result slots keep their defaults (null, false or 0). If it returns more, writing to returnItems
 * throws ArrayIndexOutOfBoundsException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobSetupInfo;
import com.mathworks.toolbox.distcomp.pml.SimultaneousTasksJob;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link ReadOnlyClientSimultaneousTasksJobAccess} using the GDS.
 */
public class GDSClientSimultaneousTasksJobAccess extends GDSClientJobAccess implements ReadOnlyClientSimultaneousTasksJobAccess {

    //the database storage to use
    private DatabaseStorage fDatabaseStorage;

    /**
     * Construct a {@link GDSClientSimultaneousTasksJobAccess} with the given database storage.
     *
     * @param databaseStorage the database storage to use
     */
    public GDSClientSimultaneousTasksJobAccess(DatabaseStorage databaseStorage) {
        super(databaseStorage);

        fDatabaseStorage = databaseStorage;
    }

    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(@NotNull Uuid[] uuids) throws RemoteException, MJSException {

        final ParallelJobSetupInfo[] returnItems = new ParallelJobSetupInfo[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < workUnitImpls.length; i++) {
            returnItems[i] = ((SimultaneousTasksJob) workUnitImpls[i]).getParallelJobSetupInfo();
        }

        return returnItems;
    }

    @Override
    public boolean[] isLeadingTask(@NotNull Uuid[] uuids, @NotNull Uuid[] secondaryUuids) throws RemoteException, MJSException {

        // The length check runs only when assertions are enabled. Without them, a shorter
        // secondaryUuids fails inside the loop with ArrayIndexOutOfBoundsException.
        assert uuids.length == secondaryUuids.length : "Number of task IDs and job IDs do not match.";

        final boolean[] returnItems = new boolean[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < workUnitImpls.length; i++) {
            // Job i is asked about secondaryUuids[i] only, so the two id arrays must be aligned by
            // position.
            returnItems[i] = ((SimultaneousTasksJob) workUnitImpls[i]).isLeadingTask(secondaryUuids[i]);
        }

        return returnItems;
    }

    @Override
    public int[] getNumLabs(@NotNull Uuid[] uuids) throws RemoteException, MJSException {

        final int[] returnItems = new int[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < workUnitImpls.length; i++) {
            returnItems[i] = ((SimultaneousTasksJob) workUnitImpls[i]).getNumLabs();
        }

        return returnItems;
    }
}
