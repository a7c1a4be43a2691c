package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.NullLargeDataInvokerException;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitAccessLocal;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Interface to the subset of remote calls that comprise the WorkUnit interface.
 *
 */
public interface ClientWorkUnitAccess extends ReadOnlyClientWorkUnitAccess {

    /**
     * Returns a local view of the work-unit access, not a remote call.
     */
    WorkUnitAccessLocal getAccessLocal();


    /**
     * Returns the size of the data store.
     *
     * @return the size of the data store
     * @throws NullLargeDataInvokerException if the LargeDataInvoker is null
     */
    long getDataStoreSize() throws NullLargeDataInvokerException;


    /**
     * Returns the export port of the data store.
     *
     * @return the port of the exported data store
     * @throws NullLargeDataInvokerException if the LargeDataInvoker is null
     */
    int getDataStoreExportPort() throws NullLargeDataInvokerException;



    /**
     * Setters take one value per id in uuids, matched by position.
     */
    void setName(Uuid[] uuids, String[] names) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void setTimeout(Uuid[] uuids, long[] timeouts) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    /**
     * One auxiliary information string per work unit, matched to uuids by position.
     */
    void cancel(Uuid[] uuids, String[] cancelAuxiliaryInformation) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    void rerunOrCancel(Uuid[] uuids, String[] auxiliaryInformation) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;

    /**
     * Unlike ensureDestroyed, this does not return successfully for ids whose work unit does not
     * exist.
     */
    void destroy(Uuid[] uuids) throws java.rmi.RemoteException, com.mathworks.toolbox.distcomp.mjs.MJSException;


    /**
     * If the specified work units exist, destroys them, otherwise returns successfully.
     * <p>
     * This differs from {@link #destroy} in returning successfully if the work unit
     * doesn't exist.
     *
     * @param uuids ids of work units to ensure are destroyed
     * @throws java.rmi.RemoteException if the access layer throws a {@link java.rmi.RemoteException}
     * @throws MJSException           if the access layer throws a {@link MJSException}
     */
    void ensureDestroyed(Uuid[] uuids) throws RemoteException, MJSException;
}
