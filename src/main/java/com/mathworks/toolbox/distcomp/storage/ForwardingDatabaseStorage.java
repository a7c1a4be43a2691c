/*
 * Implements DatabaseStorage by handing each call to one wrapped instance and returning its result
 * or exception unchanged. Subclasses override only the calls they intercept and reach the wrapped
 * storage through super. The wrapped instance can be replaced with setStorage, after which every
 * later call goes to the new one.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import java.io.InputStream;
import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * Base class for storages that wrap an underlying {@link DatabaseStorage}. It does not
 * contain any database logic, it simply forwards all calls to the underlying database
 * implementation.
 */
public abstract class ForwardingDatabaseStorage implements DatabaseStorage {
    /**
     * This is the only delegate, and it is never null-checked, so a null value makes each
     * forwarded call throw NullPointerException.
     */
    private DatabaseStorage fStorage;
    
    public ForwardingDatabaseStorage(DatabaseStorage storage) {     
        fStorage = storage;
    }
    
    /**
     * Later calls from every forwarding method go to the new delegate; the old one is neither
     * closed nor told of the swap.
     */
    protected void setStorage(final DatabaseStorage storage) {
    	fStorage = storage;
    }
    
    
    ///////////////////
    // Beginning of DataStorage methods
    ///////////////////
    /**
     * Replaces a data blob with a different value.
     */
    @Override
	public void updateData(final Uuid dataGUID,
                           final InputStream dataSource,
                           final int length) throws StorageException {
        fStorage.updateData(dataGUID, dataSource, length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public int readData(final Uuid dataGUID,
                        final OutputStream destination,
                        final int length) throws StorageException {
        // The returned count comes straight from the delegate, and no bytes are buffered here.
        return fStorage.readData(dataGUID, destination, length);
    }


    /**
     * {@inheritDoc}
     */
    @Override
	public byte[] readData(final Uuid dataGUID) throws StorageException {
        // Returns whatever array the delegate produces, including its handling of a missing GUID.
        return fStorage.readData(dataGUID);
    }

    /**
     * Delete the data blob with given guid.
     */
    @Override
	public void removeData(final Uuid guid) throws StorageException {
        fStorage.removeData(guid);
    }

    /**
     * Given the GUID of a value, creates an identical copy and returns its GUID.
     */
    @Override
	public Uuid copyData(final Uuid dataGUID) throws StorageException {
        // The new GUID is produced by the delegate.
        return fStorage.copyData(dataGUID);
    }

    /**
     * Modifies the value of an existing data blob by appending to it the given array of bytes.
     */
    @Override
	public void appendToData(final Uuid dataGUID,
                             final InputStream dataSource,
                             final int length) throws StorageException {
        fStorage.appendToData(dataGUID, dataSource, length);
    }

    /**
     * Stores the value of a data block associated with a task in a job.
     */
    @Override
	public void putTaskData(final Uuid dataGUID,
                            final Uuid jobID,
                            final Uuid taskID,
                            final InputStream dataSource,
                            final int length) throws StorageException {
        // Stream, length and IDs are passed on unchanged; reading the stream is left to the
        // delegate.
        fStorage.putTaskData(dataGUID, jobID, taskID, dataSource, length);
    }

    /**
     * Stores the value of a data block associated with a job.
     */
    @Override
	public void putJobData(final Uuid dataGUID,
                           final Uuid jobID,
                           final InputStream dataSource,
                           final int length) throws StorageException {
        fStorage.putJobData(dataGUID, jobID, dataSource, length);
    }

    @Override
	public void removeDataForJobAndTasks(final Uuid jobID) throws StorageException {
        // Forwarded as is; the cache wrapper does not call this from its removeJob, so data
        // removal and job removal stay separate calls.
        fStorage.removeDataForJobAndTasks(jobID);
    }
    /////////////////
    // End of DataStorage methods
    /////////////////
    
    
    
    
    
    
	public Uuid putJob(JobImpl job) throws StorageException {
		// Both subclasses in this package override this: the cache wrapper returns the job's own
		// ID, and the initializer wrapper initializes the job first.
		return fStorage.putJob(job);
	}

	public void removeJob(final Uuid jobGUID) throws StorageException {
		// The cache wrapper overrides this to evict the job and its tasks from the cache while
		// holding all key locks.
		fStorage.removeJob(jobGUID);
	}

	public void addToQueue(Uuid job) throws StorageException {
		// Queue changes are passed through untouched by both wrappers shown.
		fStorage.addToQueue(job);
	}

	public void demoteJob(Uuid job) throws StorageException,
			WorkUnitStateException {
		// The cache wrapper holds all key locks around this call.
		fStorage.demoteJob(job);
	}

	public void updateCredentials(UserCredentials userCreds) {
		// Declares no checked exception, unlike its neighbours, so any failure from the delegate
		// can only surface unchecked.
		fStorage.updateCredentials(userCreds);
	}

	public void removeFromQueue(Uuid job) throws StorageException {
		fStorage.removeFromQueue(job);
	}
	
	public void promoteJob(Uuid job) throws StorageException, WorkUnitStateException {
		// The cache wrapper holds all key locks around this call.
		fStorage.promoteJob(job);
	}
	




	public Uuid putTask(TaskImpl task) throws StorageException {
		// Overridden by both wrappers; see putJob.
		return fStorage.putTask(task);
	}

	public Uuid[] readTasksByJobID(Uuid job) throws StorageException {
		return fStorage.readTasksByJobID(job);
	}

	public Uuid[][] readTasksByJobID(Uuid[] jobs) throws StorageException {
		// Batch form of the single-job query; the nested array comes from the delegate as is.
		return fStorage.readTasksByJobID(jobs);
	}

	public Uuid[][] readTasksByJobIDAndState(Uuid job, int[] states)
			throws StorageException {
		// Neither the states array nor the result shape is checked here.
		return fStorage.readTasksByJobIDAndState(job, states);
	}

	public Uuid[][][] readTasksByJobIDAndState(Uuid[] jobs, int[][] statesList)
			throws StorageException {
		return fStorage.readTasksByJobIDAndState(jobs, statesList);
	}
	
	public Uuid[] readTasksByJobIDAndBeforeState(Uuid jobUuid, int state) throws MJSException {
        // Declares MJSException rather than StorageException, so callers handle a different
        // checked type here.
        return fStorage.readTasksByJobIDAndBeforeState(jobUuid, state);
    }

	public JobIDAndMLType[] readJobsAndTypes() throws StorageException {
		return fStorage.readJobsAndTypes();
	}

	public JobIDAndMLType[][] readJobsAndTypesByState(final int[] states)
			throws StorageException {
		// The states array goes to the delegate unchanged, and the result keeps the delegate's
		// nesting.
		return fStorage.readJobsAndTypesByState(states);
	}

	public Uuid[] readTasksByState(int state) throws StorageException {
		return fStorage.readTasksByState(state);
	}

	public Uuid[] readTasksByJobIDAndState(Uuid job, int state1, int state2)
			throws StorageException {
		// Takes two states as separate arguments, unlike the array overload, and returns a flat
		// array.
		return fStorage.readTasksByJobIDAndState(job, state1, state2);
	}

	public Uuid[] readJobsByState(int state) throws StorageException {
		return fStorage.readJobsByState(state);
	}

	public Uuid[] readJobsByJobStateWithTasksInState(int jobState, int taskState)
			throws StorageException {
		// Both states are passed on unchanged; filtering is done by the delegate.
		return fStorage.readJobsByJobStateWithTasksInState(jobState, taskState);
	}

	public Uuid readFirstJobByState(int state) throws StorageException {
		return fStorage.readFirstJobByState(state);
	}

	public int countTasksByJobID(Uuid job) throws StorageException {
		// Counts come from the delegate and are not cached by either wrapper.
		return fStorage.countTasksByJobID(job);
	}

	public int countTasksByJobIDAndState(Uuid job, int state)
			throws StorageException {
		return fStorage.countTasksByJobIDAndState(job, state);
	}

	public int countTasksByJobIDAndBeforeState(Uuid job, int state)
			throws StorageException {
		return fStorage.countTasksByJobIDAndBeforeState(job, state);
	}

	public void removeTask(final Uuid taskGUID) throws StorageException {
		// The cache wrapper calls this while holding the task's key lock and evicts the entry only
		// after it returns.
		fStorage.removeTask(taskGUID);
	}

	
	
	
	public int updateWorkUnit(final WorkUnitImpl impl) throws StorageException {
        // The int result goes back unchanged; the cache wrapper caches the work unit only when
        // this value is positive.
        return fStorage.updateWorkUnit(impl);
	}

	
	
	
	public void close() throws StorageException {
		// The cache wrapper clears its cache before reaching this.
		fStorage.close();
	}
	
	public WorkUnitImpl readWorkUnit(final Uuid uuid) throws StorageException {
		// Both wrappers override this single-ID read: one serves it from the cache, and the other
		// initializes the result.
		return fStorage.readWorkUnit(uuid);
	}
	
	public WorkUnitImpl[] readWorkUnit(final Uuid[] uuids) throws StorageException {
		// Both wrappers override the batch read as well; the cache wrapper locks all keys but does
		// not cache the results.
		return fStorage.readWorkUnit(uuids);
	}
	
	public int getCacheSize() {
		// Forwards down the chain of wrappers. The first cache wrapper reached answers with its
		// own entry count instead of forwarding further.
		return fStorage.getCacheSize();
	}
}
