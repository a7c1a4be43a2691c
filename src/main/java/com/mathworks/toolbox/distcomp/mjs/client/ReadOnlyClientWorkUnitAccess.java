package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInfo;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Batched getters shared by jobs and tasks. Each result array lines up with the ids argument by
 * position. Only getWorkUnitInfo documents null entries, for IDs that are unassociated,
 * nonexistent or not accessible. Callers of the other methods should not assume the same null
 * convention. getNum is only defined for tasks, so its values for job IDs carry no meaning.
 * getWorkUnitInfoSmallItems returns a reduced form of the same WorkUnitInfo type.
 */
public interface ReadOnlyClientWorkUnitAccess {

    /**
     * Return the arrays containing the name strings for the given object IDs.
     * 
     * @param ids the ObjectIDs of the job objects.
     *
     * @return the arrays containing the name strings for which the job IDs
     *         belong.
     */
    public String[] getName( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the reduced small data for the given ObjectID.
     * 
     * @param ids the ObjectIDs of the objects.
     *
     * @return the arrays of the reduced small data of job objects.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] ids) throws RemoteException, MJSException;

    /**
     * Return the data used by the MJSRemoteProxies to create proxy objects.
     *
     * @param ids the ObjectIDs of the object.
     *
     * @return the arrays of the data used to create a proxy object.
     *         Null for the elements that correspond to an unassociated,
     *         nonexistent, or non-accessible job ID passed.
     */
    public WorkUnitInfo[] getWorkUnitInfo(Uuid[] ids) throws RemoteException, MJSException;

    /**
     * Return the arrays of scheduler-observable timeouts for the given
     * object IDs.
     *
     * @param ids the ObjectIDs of the job objects.
     *
     * @return the arrays of scheduler-observable timeouts for which the job
     *         IDs belong.
     */
    public long[] getTimeout( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of logical numbers of the given object IDs.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the arrays of logical numbers for which the task IDs belong.
     *         The values are only defined for tasks.
     */
    public long[] getNum( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of states of the given object IDs.
     *
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the arrays of states for which object IDs belong.
     */
    public int[] getState( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of task create times for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of task create times corresponding to the given object IDs.
     */
    public Date[] getCreateTime( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of task start times for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of task start times corresponding to the given object IDs.
     */
    public Date[] getStartTime( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of task finish times for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of task finish times corresponding to the given task IDs.
     */
    public Date[] getFinishTime( Uuid[] ids ) throws RemoteException, MJSException;

    /**
     * Return the arrays of running duration times for the given task IDs.
     * 
     * @param ids the ObjectIDs of the task objects.
     *
     * @return the array of running duration times corresponding to the given task IDs.
     */
    public long[] getRunningDuration( Uuid[] ids ) throws RemoteException, MJSException;
}
