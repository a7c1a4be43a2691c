package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;

import net.jini.id.Uuid;

/**
 * The job manager's store of its work units, jobs and tasks alike.
 */
public interface JobManagerStorage extends Storage {

    /** The credentials with which the storage is used from now on. */
    void updateCredentials(UserCredentials userCreds);

    /**
     * Writes the state of a job or task that is already stored.
     *
     * @return the number of work units written: 0 when none is stored under its id
     */
    int updateWorkUnit(final WorkUnitImpl impl) throws StorageException;

    /** @return the job or task stored under the id, or null */
    WorkUnitImpl readWorkUnit(final Uuid uuid) throws StorageException;

    /** @return the jobs or tasks stored under the ids, null where none is */
    WorkUnitImpl[] readWorkUnit(final Uuid[] uuids) throws StorageException;

    /** @return the number of work units held in memory by the storage */
    int getCacheSize();
}
