/*
 * Extends the work-unit reads with the fields that belong to jobs, so one access object answers
 * both. Each method takes an array of job ids and returns an array indexed the same way; the
 * two-level arrays give one inner array per job.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * What a client reads of jobs, one answer per job id, in the order of the ids.
 */
public interface ReadOnlyClientJobAccess extends ReadOnlyClientWorkUnitAccess {

    /**
     * Large items such as dependency data and job scope data come back as LargeData, whose bytes
     * may be held in memory or in the data store.
     */
    LargeData[] getFileDepData(Uuid[] uuids) throws RemoteException, MJSException;

    LargeData[] getJobScopeData(Uuid[] uuids) throws RemoteException, MJSException;

    LargeData[] getAttachedFilePaths(Uuid[] uuids) throws RemoteException, MJSException;

    String[][] getAuthorisedUsers(Uuid[] uuids) throws RemoteException, MJSException;

    boolean[] getAutoAttachFiles(Uuid[] uuids) throws RemoteException, MJSException;

    String[][] getFileDepPathList(Uuid[] uuids) throws RemoteException, MJSException;

    String[][] getAutoAttachedFileList(Uuid[] uuids) throws RemoteException, MJSException;

    int[] getMATLABExecutionMode(Uuid[] uuids) throws RemoteException, MJSException;

    int[] getMaxWorkers(Uuid[] uuids) throws RemoteException, MJSException;

    int[] getMinWorkers(Uuid[] uuids) throws RemoteException, MJSException;

    String[][] getPathList(Uuid[] uuids) throws RemoteException, MJSException;

    /**
     * Each job's product list is returned as raw bytes.
     */
    byte[][] getProductList(Uuid[] uuids) throws RemoteException, MJSException;

    Date[] getSubmitTime(Uuid[] uuids) throws RemoteException, MJSException;

    String[] getTag(Uuid[] uuids) throws RemoteException, MJSException;

    String[] getApiTag(Uuid[] uuids) throws RemoteException, MJSException;

    /**
     * Each job's task ids form one inner array.
     */
    Uuid[][] getTasks(Uuid[] uuids) throws RemoteException, MJSException;

    String[] getUserName(Uuid[] uuids) throws RemoteException, MJSException;

    boolean[] isRestartWorker(Uuid[] uuids) throws RemoteException, MJSException;
}
