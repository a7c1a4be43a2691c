package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;

import java.rmi.RemoteException;

/**
 * Read-only view of a job manager service. Every method is a remote call and can throw
 * RemoteException. The two getJobs overloads report storage problems as StorageException rather
 * than MJSException. With getJobs(int[] keys), a key with no match yields a zero-length inner
 * array, not null. Callers should therefore test the length of each entry. The three access
 * getters return the batched interfaces used for per-ID job, task and simultaneous-tasks-job
 * reads. dispose lets the service clean up for this client, so a client should call it when it is
 * finished. The idle and busy worker counts and property arrays are separate remote calls. Because
 * of that, the counts need not agree with the array lengths when workers change state between
 * calls.
 */
public interface ReadOnlyJobManagerClient {

    /**
     * Get latest Job objects.
     *
     * @return the Job IDs, ML Types pair
     */
    public JobIDAndMLType[] getJobs() throws RemoteException, StorageException;

    /**
     * Get Job objects for each of the given integer keys.
     *
     * @param keys the keys to look up jobs for.
     * @return the Job IDs, ML Type pairs; in the case of a no-match for a given key,
     *         the array entry will be of zero length.
     */
    public JobIDAndMLType[][] getJobs( int[] keys ) throws RemoteException, StorageException;

    /**
     * Return the ClientJobAccess interface for read access to MJSJob
     * objects.
     * 
     * @return the ClientJobAccess interface used for accessing MJSJob objects.
     * @throws RemoteException contains an underlying communication error.
     * @throws MJSException
     */
    public ReadOnlyClientJobAccess getReadOnlyJobAccess() throws RemoteException, MJSException;

    /**
     * Return the ClientTaskAccess interface for read access to MJSTask
     * objects.
     * 
     * @return the ClientTaskAccess interface used for accessing MJSTask objects.
     * @throws RemoteException contains an underlying communication error.
     * @throws MJSException
     */
    public ReadOnlyClientTaskAccess getReadOnlyTaskAccess() throws RemoteException, MJSException;

    /**
     * Return the ClientJobAccess interface for read access to
     * AbstractSimulTasksJob objects.
     * 
     * @return the ClientJobAccess interface used for accessing
     *         AbstractSimulTasksJob objects.
     * @throws RemoteException contains an underlying communication error.
     * @throws MJSException
     */
    public ReadOnlyClientSimultaneousTasksJobAccess getReadOnlySimultaneousTasksJobAccess() throws RemoteException, MJSException;

    /**
     * Allow the MJS to do any necessary cleanup when the client goes away.
     *
     * @exception RemoteException contains an underlying communication error.
     * @throws MJSException
     */
    public void dispose() throws RemoteException, MJSException;

    /**
     * Get the name of the JobManager.
     * 
     * @return the name of the JobManager service.
     *
     * @exception RemoteException contains an underlying communication error.
     */
    public String getName() throws RemoteException;

    /**
     * Return whether or not this JobManager requires WebLicensing.
     * 
     * @return true if this JobManager requires WebLicensing.
     *
     * @exception RemoteException contains underlying communication error.
     */
    public boolean requireWebLicensing() throws RemoteException;

    /**
     * Update the storage credentials.
     *
     * @param creds the credentials used by the jobmanager service to access the storage in the cloud.
     * @exception RemoteException contains an underlying communication error.
     */
    public void updateStorageCredentials( UserCredentials creds )
        throws MJSException, RemoteException;

    /**
     * Get the number of idle workers currently available to MJS.
     *
     * @return the number of idle workers.
     * @throws RemoteException contains an underlying communication error.
     */
    public int getNumIdleWorkers() throws RemoteException;

    /**
     * Get the number of busy workers currently available to MJS.
     *
     * @return the number of busy workers.
     * @throws RemoteException contains an underlying communication error.
     */
    public int getNumBusyWorkers() throws RemoteException;

    /**
     * Get the list of idle worker properties currently available to MJS.
     *
     * @return the array of idle workers.
     * @throws RemoteException contains an underlying communication error.
     */
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException;

    /**
     * Get the list of busy worker properties currently available to MJS.
     *
     * @return the array of busy workers.
     * @throws RemoteException contains an underlying communication error.
     */
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException;

    /**
     * Get the MATLAB Job Scheduler's job service lookup URL.
     * 
     * @return the lookup URL for accessing the MATLAB Job Scheduler.
     *
     * @exception RemoteException contains an underlying communication error.
     */
    public String getLookupURL() throws RemoteException;

    /**
     * Return the hostname.
     *
     * @throws RemoteException contains an underlying communication error.
     */
    public String getHostName() throws RemoteException;

    /**
     * Return the platform of the hosting server.
     * 
     * @return the ML Type string representing the platform architecture of the
     *         machine running the MATLAB Job Scheduler.
     *
     * @exception RemoteException contains an underlying communication error.
     */
    public String getComputerMLType() throws RemoteException;

    /**
     * Return the MATLAB root for the hosting server machine.
     * 
     * @return the MATLAB root of the MATLAB that is running this MATLAB Job
     *         Scheduler.
     *
     * @exception RemoteException contains an underlying communication error.
     */
    public String getClusterMatlabRoot() throws RemoteException;

    /**
     * Return whether or not this service is using secure communication with the clients.
     * 
     * @return true if this service is using secure communication.
     *
     * @exception RemoteException contains underlying communication error.
     */
    public boolean isUsingSecureCommunication() throws RemoteException;

}
