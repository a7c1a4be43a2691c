/*
 * Declares the write side of remote job access on top of the read-only job interface: setters for
 * job properties, plus submit and task creation. Every method is batched, taking an array of job
 * Uuids so that one remote call covers many jobs. All setters pair that array with a second array
 * that holds one value per job. Each method declares both RemoteException and MJSException, so
 * callers must handle transport failures and service-side failures separately.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;

import net.jini.id.Uuid;

/**
 * Interface to the subset of remote calls that comprise the Job interface.
 * 
 */
public interface ClientJobAccess extends ReadOnlyClientJobAccess {

    void setMATLABExecutionMode(Uuid[] uuids, int[] matlabExecutionModes) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setMaxWorkers(Uuid[] uuids, int[] maxWorkers) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setMinWorkers(Uuid[] uuids, int[] minWorkers) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setPathList(Uuid[] uuids, String[][] pathList) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setProductList(Uuid[] uuids, byte[][] productList) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setRestartWorker(Uuid[] uuids, boolean[] restartWorker) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setTag(Uuid[] uuids, String[] tag) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setApiTag(Uuid[] uuids, String[] tag) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setUserName(Uuid[] uuids, String[] userName) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setAuthorisedUsers(Uuid[] uuids, String[][] users) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setFileDepPathList(Uuid[] uuids, String[][] pathLocations) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    /**
     * Attached file paths travel as LargeData here, while the file dependency and path lists use
     * String arrays.
     */
    void setAttachedFilePaths(Uuid[] uuids, LargeData[] attachedFileData) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setFileDepData(Uuid[] uuids, LargeData[] fileDepData) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setAutoAttachedFileList(Uuid[] uuids, String[][] autoAttachedFiles) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setJobScopeData(Uuid[] uuids, LargeData[] jobScopeData) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    /**
     * The task ids form an array of arrays, so each job id in uuids has its own list of task ids
     * rather than sharing one flat list.
     */
    void submit(Uuid[] uuids, Uuid[][] taskIDs) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setAutoAttachFiles(Uuid[] uuids, boolean[] autoAttachFiles) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    /**
     * Unlike the setters, this returns ids, one Uuid array covering the tasks described by
     * taskInfoData.
     */
    Uuid[] createTask(Uuid[] uuidDatas, TaskInfo[] taskInfoData) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;
}
