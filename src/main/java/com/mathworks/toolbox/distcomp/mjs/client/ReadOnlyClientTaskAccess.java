package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Batched, read-only queries on tasks. Each method takes an array of task IDs and returns one
 * array whose entries correspond to those IDs in order. The whole batch goes in a single remote
 * call. A communication failure is reported as RemoteException, and a scheduler-side failure as
 * MJSException, for the batch as a whole. Some results have two levels: getAutoAttachedFileList
 * and getFailedAttemptInformation give one inner array per task. Error structs and warnings come
 * back as raw byte arrays, while error messages and identifiers come back as strings.
 * getInputData, getOutputData, getMLFunction and getCommandWindowOutput return LargeData rather
 * than plain arrays. getLogOutput has no explicit public modifier, but interface methods are
 * public anyway. The name, state, time and duration getters come from
 * ReadOnlyClientWorkUnitAccess.
 */
public interface ReadOnlyClientTaskAccess extends ReadOnlyClientWorkUnitAccess {

    /**
     * Return the arrays of task-level auto-attached files for the given task IDs.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of arrays of task-level auto-attached files
     *         corresponding to the given task IDs.
     */
    public String[][] getAutoAttachedFileList( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of command window output for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of arrays of command window output corresponding to
     *         the given task IDs.
     */
    public LargeData[] getCommandWindowOutput( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of serialized task inputs for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of serialized task inputs corresponding to the given
     *         task IDs.
     */
    public LargeData[] getInputData( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the newline separated list of log files for the given task IDs
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the newline separated list of log files corresponding to the given
     *         task IDs
     */
    String[] getLogOutput(Uuid[] ids) throws RemoteException, MJSException;


    /**
     * Return the arrays of ML functions to be invoked for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of arrays of ML function serialized buffer corresponding
     *         to the given task IDs.
     */
    public LargeData[] getMLFunction( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of serialized task outputs for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of arrays of serialized task outputs corresponding to
     *         the given task IDs.
     */
    public LargeData[] getOutputData( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Get task failed attempt information.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the information of failed attempts.
     */
    public TaskInfo[][] getFailedAttemptInformation( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Get the flag indicating whether task-level command window output capture
     * is enabled for the given task IDs.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the value of the task-level command window output capture
     *         enablement flag for the given task IDs.
     */
    public boolean[] getCaptureCommandWindowOutput( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Return the number of output arguments to marshal back for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the number of output arguments to marshal back for the given task IDs.
     */
    public int[] getNumOutArgs( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Return the error struct for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the error struct for the given task IDs.
     */
    public byte[][] getErrorStruct( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Return the error message for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the error message for the given task IDs.
     */
    public String[] getErrorMessage( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Return the error identifier for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the error identifier for the given task IDs.
     */
    public String[] getErrorIdentifier( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Return the warnings for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the warnings for the given task IDs.
     */
    public byte[][] getWarnings( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Get the Worker objects for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of Worker objects corresponding to the given task IDs.
     */
    public Worker[] getWorker( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Get the Worker Properties objects for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of Worker Properties objects corresponding to the given task IDs.
     */
    public WorkerProperties[] getWorkerProperties( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Get the IDs of the jobs owning the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of job IDs corresponding to the given task IDs.
     */
    public Uuid[] getJob( Uuid[] ids ) throws RemoteException, MJSException;


    /**
     * Return the current value of the log level for the given task IDs.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the current value of the log level for the given task IDs.
     */
    public int[] getLogLevel( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Get the names of the ML functions to be invoked for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of ML function names corresponding to the given task IDs.
     */
    public String[] getMLFunctionName( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the current value of the maximum number of retries for the given task IDs.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the current value of the maximum number of retries for the given task IDs.
     */
    public int[] getMaximumNumberOfRetries( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the current value of the attempted number of retries for the given task IDs.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the current value of the attempted number of retries for the given task IDs.
     */
    public int[] getAttemptedNumberOfRetries( Uuid[] ids ) throws RemoteException, MJSException;

}
