/*
 * Wraps another DatabaseStorage and keeps work units that were read, or successfully updated, in
 * an LRU cache keyed by Uuid. Single-key operations take a CacheToken from lock and make both the
 * database call and the cache change while that token is open. Try-with-resources closes the token
 * even when the call throws. Operations that touch many keys or other jobs' state, such as job
 * removal, promotion, demotion and batch reads, lock all keys instead. close empties the cache
 * before closing the wrapped storage.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;

import net.jini.id.Uuid;

/**
 * A {@link ForwardingDatabaseStorage} that keeps read and updated work units in an
 * LRU cache, locking the affected cache keys around calls to the underlying
 * {@link DatabaseStorage}.
 */
public class DatabaseStorageWithWorkUnitCache extends ForwardingDatabaseStorage {
    private Cache<Uuid, WorkUnitImpl> fWorkUnitCache;
    
    public DatabaseStorageWithWorkUnitCache(final DatabaseStorage storage, final int cacheSize) {
        super(storage);        
        fWorkUnitCache = new LRUCache<Uuid, WorkUnitImpl>(cacheSize);
    }


    @Override
    public Uuid putJob(final JobImpl job) throws StorageException {
        if (job == null) {
            return null;
        }
        
        // The ID is read from the job and returned in place of the delegate's result, and the new
        // job is not placed in the cache.
        final Uuid result = job.getID();
        super.putJob(job);
        
        return result;
    }

    @Override
    public void removeJob(final Uuid uuid) throws StorageException {
        if (uuid == null) {
            return;
        }
        
        // All keys are locked because the job's task IDs are only known after the read below, and
        // those tasks must be evicted together with the job.
        fWorkUnitCache.lockAllKeys();
        try {
        	// The task IDs are read while the job is still stored, so their cache entries can
        	// still be found for eviction once the job is removed.
        	final Uuid[] jobTasks = super.readTasksByJobID(uuid);
            super.removeJob(uuid);
            
            for (final Uuid taskUuid : jobTasks) {
            	fWorkUnitCache.remove(taskUuid);
            }
            
            // Eviction follows the database removal, so if super.removeJob throws, the cached job
            // and its tasks stay in place.
            fWorkUnitCache.remove(uuid);
        } finally {
            fWorkUnitCache.unlockAllKeys();
        }
    }
	
    
  
    
    @Override
	public void promoteJob(Uuid uuid) throws StorageException,
			WorkUnitStateException {
		// Every key is locked so that no cached read or update overlaps the promotion; the cache
		// entries themselves are left unchanged.
		fWorkUnitCache.lockAllKeys();
		try {			
			super.promoteJob(uuid);
		} finally {
			fWorkUnitCache.unlockAllKeys();
		}
	}
    
    @Override
    public void demoteJob(Uuid uuid) throws StorageException, WorkUnitStateException { 
    	// Locks all keys for the same reason as promoteJob.
    	fWorkUnitCache.lockAllKeys();
    	try {
    		super.demoteJob(uuid);
    	} finally {
    		fWorkUnitCache.unlockAllKeys();
    	}	
    
    }

    
    
//  _____         _
// |_   _|_ _ ___| | __
//   | |/ _` / __| |/ /
//   | | (_| \__ \   < 
//   |_|\__,_|___/_|\_\
//                     

    
    @Override
    public Uuid putTask(final TaskImpl task) throws StorageException {
    	if (task == null) {
            return null;
        }
        
        // As in putJob, the task's own ID is returned and the task is not cached.
        final Uuid result = task.getID();
        super.putTask(task);
        
        return result;
    }

    @Override
    public void removeTask(final Uuid taskGUID) throws StorageException {
        // Closing the token releases the lock taken on the key
        try (Cache.CacheToken<Uuid> cacheToken = fWorkUnitCache.lock(taskGUID)) {
            super.removeTask(taskGUID);
            
            // The entry is evicted only after the delete succeeds; if super.removeTask throws, the
            // cached copy remains.
            fWorkUnitCache.remove(cacheToken);
        }
    }
    
    
    
    @Override
    public int updateWorkUnit(WorkUnitImpl workUnit) throws StorageException {  
    	int result;
        // workUnit must be non-null, because its ID is read to take the lock.
        try (Cache.CacheToken<Uuid> cacheToken = fWorkUnitCache.lock(workUnit.getID())) {
            result = super.updateWorkUnit(workUnit);
            
            // Only a positive count from the delegate puts workUnit into the cache, replacing any
            // earlier entry; zero leaves the cache untouched.
            if (result > 0) {
            	fWorkUnitCache.put(cacheToken, workUnit);	
            }
        }
        
        return result;
    }

    
    
    @Override
    public void close() throws StorageException {
        // The cache is cleared first, so it is already empty even if the wrapped close throws.
        fWorkUnitCache.clear();
        
        super.close();
    }
    
    
    @Override
    public int getCacheSize() {
    	// Answers with this cache's own entry count instead of forwarding to the wrapped storage.
    	return fWorkUnitCache.size();
    }



//  ____                _ 
// |  _ \ ___  __ _  __| |
// | |_) / _ \/ _` |/ _` |
// |  _ <  __/ (_| | (_| |
// |_| \_\___|\__,_|\__,_|
//                        

    
	@Override
	public WorkUnitImpl readWorkUnit(final Uuid uuid) throws StorageException {
		WorkUnitImpl result;
		
		// The lookup, the database read on a miss and the insert all run while this key's token is
		// held. Whatever super.readWorkUnit returns is stored as it is.
		try (Cache.CacheToken<Uuid> cacheToken = fWorkUnitCache.lock(uuid)) {
            result = fWorkUnitCache.get(cacheToken);
            if (result == null) {
                result = super.readWorkUnit(uuid);
                fWorkUnitCache.put(cacheToken, result);
            }
		}
		
		return result;
	}
	

	@Override
	public WorkUnitImpl[] readWorkUnit(Uuid[] uuids) throws StorageException {
		// The batch read locks all keys but bypasses the cache: results are neither looked up in
		// it nor added to it.
		fWorkUnitCache.lockAllKeys();
		
		try {
			return super.readWorkUnit(uuids);
		} finally {
			fWorkUnitCache.unlockAllKeys();
		}
	}
    
    
    
}
