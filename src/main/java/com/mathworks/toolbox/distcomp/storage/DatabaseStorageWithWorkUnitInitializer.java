/*
 * Wraps another DatabaseStorage and runs each job or task through a WorkUnitInitializer on the way
 * in and on the way out. putJob and putTask initialize a non-null work unit before delegating the
 * store. Both readWorkUnit overloads initialize each result after the delegate returns it,
 * choosing initializeJob or initializeTask by runtime type. All other calls go straight to the
 * wrapped storage.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

import net.jini.id.Uuid;

public class DatabaseStorageWithWorkUnitInitializer extends ForwardingDatabaseStorage {
    private WorkUnitInitializer fWorkUnitInitializer;
    
    public DatabaseStorageWithWorkUnitInitializer(DatabaseStorage storage, WorkUnitInitializer initializer) {
        super(storage);
        fWorkUnitInitializer = initializer;
    }


    @Override
    public Uuid putJob(final JobImpl job) throws StorageException {
        if (job == null) {
            return null;
        }
        
        // Initialization happens before the store, so the delegate receives the already
        // initialized job; if initialization throws, nothing is stored.
        fWorkUnitInitializer.initializeJob(job);
        
        return super.putJob(job);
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
        
        fWorkUnitInitializer.initializeTask(task);
        return super.putTask(task);
    }

    
    
//  ____                _ 
// |  _ \ ___  __ _  __| |
// | |_) / _ \/ _` |/ _` |
// |  _ <  __/ (_| | (_| |
// |_| \_\___|\__,_|\__,_|
//                        

    
	@Override
	public WorkUnitImpl readWorkUnit(final Uuid uuid) throws StorageException {
		final WorkUnitImpl workUnit = super.readWorkUnit(uuid);
		
		// A null result, or a work unit that is neither a JobImpl nor a TaskImpl, is returned
		// without initialization.
		if (workUnit instanceof JobImpl) {
			fWorkUnitInitializer.initializeJob((JobImpl) workUnit);
		} else if (workUnit instanceof TaskImpl) {
			fWorkUnitInitializer.initializeTask((TaskImpl) workUnit);
		}
		
		return workUnit;
	}
	
	

	@Override
	public WorkUnitImpl[] readWorkUnit(Uuid[] uuids) throws StorageException {
		final WorkUnitImpl[] workUnits = super.readWorkUnit(uuids);
		
		// workUnits must be non-null; null elements fail both instanceof checks and are skipped.
		for (WorkUnitImpl workUnit : workUnits) {
	        if (workUnit instanceof JobImpl) {
	            fWorkUnitInitializer.initializeJob((JobImpl) workUnit);
	        } else if (workUnit instanceof TaskImpl) {
	            fWorkUnitInitializer.initializeTask((TaskImpl) workUnit);
	        }		
		}
		
		return workUnits;
	}
    
}
