/*
 * Declares the write side of remote task access, joining the read-only task interface with the
 * generic work unit operations such as cancel and destroy. Like the job interfaces, each method
 * takes an array of task Uuids with a matching array of per-task values, so one call updates many
 * tasks. Each method declares RemoteException and MJSException.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Interface to the subset of remote calls that comprise the Task interface.
 *  
 */
public interface ClientTaskAccess extends ReadOnlyClientTaskAccess, ClientWorkUnitAccess {

    void setMLFunction(Uuid[] uuids, LargeData[] mlfunction) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setMLFunctionName(Uuid[] uuids, String[] mlfunctionName) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setNumOutArgs(Uuid[] uuids, int[] numOutArgs) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setAutoAttachedFileList(Uuid[] uuids, String[][] autoAttachedFiles) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setInputData(Uuid[] uuids, LargeData[] inputs) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    /**
     * Results arrive as seven parallel arrays indexed by task position: output data, output bytes,
     * error identifier, error message, serialized error stack, plus a further LargeData array.
     */
    void submitResult(Uuid[] uuids, LargeData[] outData, byte[][] outBytes, String[] errorIdentifier,
            String[] errorMessage, byte[][] serializedErrorStack, LargeData[] outputDatas) throws java.rmi.RemoteException,
            com.mathworks.toolbox.distcomp.mjs.MJSException;

    void addToLogOutput(Uuid[] uuids, String[] logOutputs) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setMaximumNumberOfRetries(Uuid[] uuids, int[] numRetries) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setLogLevel(Uuid[] uuids, int[] logLevel) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setCaptureCommandWindowOutput(Uuid[] uuids, boolean[] captureCommandWindowOutput) throws RemoteException, MJSException;
}
