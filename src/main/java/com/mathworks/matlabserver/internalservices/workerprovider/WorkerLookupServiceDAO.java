package com.mathworks.matlabserver.internalservices.workerprovider;

/**
 * Workers are matched by workerId, and the one method either adds the worker or merges it into the
 * stored one.
 */
public interface WorkerLookupServiceDAO
{
    /**
     * Add or update the given worker by its ID.  If an existing worker is found in the DB with the same ID,
     * the new data will be merged into the existing state of the worker.  If not found in the DB, it will be added.
     * @param workerInfo The Worker to update.
     */
    void updateWorkerInfoById(WorkerInfoDO workerInfo);
}
