package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.test.CommTestInfo;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;

/**
 * A job manager that hands every call on to another; subclasses change some of the calls.
 */
public class ForwardingJobManagerProxy implements JobManagerLocal {

    private final JobManagerLocal fProxiedObject;

    public ForwardingJobManagerProxy(final JobManagerLocal proxiedObject) {
        fProxiedObject = proxiedObject;
    }

    /** @return the job manager that the calls go to */
    JobManagerLocal getProxiedObject() {
        return fProxiedObject;
    }

    @Override
    public String getName() {
        return fProxiedObject.getName();
    }

    @Override
    public String getHostName() {
        return fProxiedObject.getHostName();
    }

    @Override
    public String getLookupURL() {
        return fProxiedObject.getLookupURL();
    }

    @Override
    public String[] getAllHostAddresses() {
        return fProxiedObject.getAllHostAddresses();
    }

    @Override
    public long getDataStoreMinLimit() {
        return fProxiedObject.getDataStoreMinLimit();
    }

    @Override
    public void testCommunicationWithClient(final CommTestInfo testInfo) throws RemoteException {
        fProxiedObject.testCommunicationWithClient(testInfo);
    }

    @Override
    public void testTwoWayDataStoreCommunication() throws RemoteException, MJSException {
        fProxiedObject.testTwoWayDataStoreCommunication();
    }

    @Override
    public void dispose() {
        fProxiedObject.dispose();
    }

    /** Disposes of the job manager when the engine this client runs in shuts down. */
    public void addShutdownHookForCurrentMCR() {
        MCRShutdownHandler.addShutdownHookForCurrentMCR(new Thread(this::dispose));
    }

    @Override
    public String toString() {
        return fProxiedObject.toString();
    }
}
