package com.mathworks.matlabserver.internalservices.workerprovider;

import java.util.List;

/**
 * Combines per-machine worker queries with accessors for the status message DAO and the worker
 * lookup DAO.
 */
public interface MachineLookupService
{
    /**
     * Get the active workers associated with this machine.
     */
    List<WorkerInfoDO> getActiveWorkersForMachine(MachineInfoDO machine);

    
    /**
     * Check whether this machine has any workers in use
     * 
     * @param machine The machine to check
     * @return true if machine has any workers in use, false if it does not
     */
    boolean machineHasWorkersInUse(MachineInfoDO machine);
    
    /**
     * Get the status messages data access object
     * @return The status messages DAO 
     */
    StatusMessagesDAO getStatusMessagesDao();
    
    /**
     * @return the worker lookup service data access object
     */
    WorkerLookupServiceDAO getWorkerLookupServiceDAO();
}
