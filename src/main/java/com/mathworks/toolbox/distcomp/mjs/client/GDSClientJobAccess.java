/*
 * Answers read-only job queries by loading job records from a DatabaseStorage. Every getter except
 * getTasks follows the same pattern: it allocates a result array of uuids.length, calls
 * readWorkUnit once for the whole batch, then walks the ids by index, casts each loaded work unit
 * to Job or JobImpl and copies one property into slot i. The loops index workUnitImpls by
 * uuids.length, so readWorkUnit must return at least that many entries, each holding the record
 * for the id at the same position. A shorter array throws ArrayIndexOutOfBoundsException, a null
 * entry throws NullPointerException, and a non-job work unit throws ClassCastException. Only reads
 * are implemented; no setter appears in this class.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.workunit.Job;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link ReadOnlyClientJobAccess} using the GDS.
 */
public class GDSClientJobAccess extends GDSClientWorkUnitAccess implements ReadOnlyClientJobAccess {

    //the database storage to use
    private DatabaseStorage fDatabaseStorage;

    /**
     * Construct a {@link GDSClientJobAccess} with the given database storage.
     *
     * @param databaseStorage the database storage to use
     */
    public GDSClientJobAccess(DatabaseStorage databaseStorage) {
        // The storage goes to the parent constructor and is also kept in this class's own field,
        // which the job getters below read from.
        super(databaseStorage);

        fDatabaseStorage = databaseStorage;
    }

    /**
     * Casts to JobImpl rather than Job, because the large-data helper takes the implementation
     * type. A new file dependency accessor is created for each job, and the helper uses it to pull
     * that job's LargeData.
     */
    @Override
    public LargeData[] getFileDepData(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final LargeData[] returnItems = new LargeData[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            // For three ids, readWorkUnit runs once, this line runs three times, and the result
            // holds three LargeData values in id order.
            returnItems[i] = WorkUnitLargeDataAccessor.getJobLargeData((JobImpl) workUnitImpls[i],
                WorkUnitLargeDataAccessor.createFileDepDataAccessor());
        }

        return returnItems;
    }

    /**
     * Follows the getFileDepData pattern, with an accessor for job scope data in place of file
     * dependency data.
     */
    @Override
    public LargeData[] getJobScopeData(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final LargeData[] returnItems = new LargeData[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = WorkUnitLargeDataAccessor.getJobLargeData((JobImpl) workUnitImpls[i],
                WorkUnitLargeDataAccessor.createJobScopeDataAccessor());
        }

        return returnItems;
    }

    /**
     * Follows the same pattern, returning the attached file paths as LargeData, not as strings.
     */
    @Override
    public LargeData[] getAttachedFilePaths(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final LargeData[] returnItems = new LargeData[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = WorkUnitLargeDataAccessor.getJobLargeData((JobImpl) workUnitImpls[i],
                WorkUnitLargeDataAccessor.createAttachedFilePathDataAccessor());
        }

        return returnItems;
    }

    /**
     * Reads the authorised users straight from WorkUnitImpl without a Job cast, so this call alone
     * does not require the loaded records to be jobs.
     */
    @Override
    public String[][] getAuthorisedUsers(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final String[][] returnItems = new String[uuids.length][];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = workUnitImpls[i].getAuthorisedUsers();
        }

        return returnItems;
    }

    /**
     * An empty uuids array still triggers one readWorkUnit call and returns a zero-length array;
     * the other getters behave the same way.
     */
    @Override
    public boolean[] getAutoAttachFiles(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final boolean[] returnItems = new boolean[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getAutoAttachFiles();
        }

        return returnItems;
    }

    @Override
    public String[][] getFileDepPathList(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final String[][] returnItems = new String[uuids.length][];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getFileDepPathList();
        }

        return returnItems;
    }

    @Override
    public String[][] getAutoAttachedFileList(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final String[][] returnItems = new String[uuids.length][];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getAutoAttachedFileList();
        }

        return returnItems;
    }

    @Override
    public int[] getMATLABExecutionMode(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final int[] returnItems = new int[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getMATLABExecutionMode();
        }

        return returnItems;
    }

    @Override
    public int[] getMaxWorkers(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final int[] returnItems = new int[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getMaxWorkers();
        }

        return returnItems;
    }

    @Override
    public int[] getMinWorkers(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final int[] returnItems = new int[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getMinWorkers();
        }

        return returnItems;
    }

    @Override
    public String[][] getPathList(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final String[][] returnItems = new String[uuids.length][];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getPathList();
        }

        return returnItems;
    }

    @Override
    public byte[][] getProductList(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final byte[][] returnItems = new byte[uuids.length][];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getProductList();
        }

        return returnItems;
    }

    /**
     * Each slot holds whatever Date the job reports; this method does not change or fill it.
     */
    @Override
    public Date[] getSubmitTime(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final Date[] returnItems = new Date[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getSubmitTime();
        }

        return returnItems;
    }

    @Override
    public String[] getTag(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final String[] returnItems = new String[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getTag();
        }

        return returnItems;
    }

    @Override
    public String[] getApiTag(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final String[] returnItems = new String[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).getApiTag();
        }

        return returnItems;
    }

    /**
     * Skips the per-item loop and returns the storage's task-id lookup directly, so the shape of
     * the result, one row of task ids per job, depends on readTasksByJobID.
     */
    @Override
    public Uuid[][] getTasks(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        return fDatabaseStorage.readTasksByJobID(uuids);
    }

    /**
     * Like getAuthorisedUsers, this uses WorkUnitImpl with no Job cast.
     */
    @Override
    public String[] getUserName(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final String[] returnItems = new String[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = workUnitImpls[i].getUserName();
        }

        return returnItems;
    }

    @Override
    public boolean[] isRestartWorker(@NotNull Uuid[] uuids) throws RemoteException, MJSException {
        final boolean[] returnItems = new boolean[uuids.length];

        final WorkUnitImpl[] workUnitImpls = fDatabaseStorage.readWorkUnit(uuids);

        for (int i = 0; i < uuids.length; i++) {
            returnItems[i] = ((Job) workUnitImpls[i]).isRestartWorker();
        }

        return returnItems;
    }
}
