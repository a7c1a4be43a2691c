package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;

import java.rmi.RemoteException;

/**
 * A client's local proxy to a job manager. The names and addresses are held by the proxy; the
 * tests call the job manager.
 */
public interface JobManagerLocal {

    /** The job manager's name. */
    String getName();

    /** The host the job manager runs on. */
    String getHostName();

    /** The URL of the lookup service the job manager was found through. */
    String getLookupURL();

    /** All addresses of the job manager's host. */
    String[] getAllHostAddresses();

    /** The smallest data size, in bytes, that goes through the data store. */
    long getDataStoreMinLimit();

    /**
     * Asks the job manager to call back this client.
     */
    void testCommunicationWithClient(CommTestInfo testInfo) throws RemoteException;

    /**
     * Asks the job manager to fetch data that this client put in the data store.
     */
    void testTwoWayDataStoreCommunication() throws RemoteException, MJSException;

    /** Releases what this client holds of the job manager. */
    void dispose();
}
