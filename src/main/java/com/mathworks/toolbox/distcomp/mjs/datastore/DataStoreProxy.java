/*
 * Serializable DataStore that carries the store size and minimum transfer size with it, so callers
 * get them without a remote call. Write, read and remove are forwarded to the remote stub.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.Serializable;
import java.rmi.RemoteException;

public class DataStoreProxy implements DataStore, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction, so it gives the store's capacity as given, not the bytes currently
     * used.
     */
    private final long fDataStoreSize;
    private final long fMinTransferSize;
    private final DataStore fDataStoreStub;

    public DataStoreProxy(DataStore stub, long size, long minTransferSize) {
        fDataStoreStub = stub;
        fDataStoreSize = size;
        fMinTransferSize = minTransferSize;
    }

    public long getMinTransferSize() {
        return fMinTransferSize;
    }

    public void write(DataStoreItem dataItem, byte[] dataBuffer) throws RemoteException,
            CallerDataStoreExceededException {
        fDataStoreStub.write(dataItem, dataBuffer);
    }

    public byte[] read(DataStoreItem dataItem, int arrayMax) throws RemoteException {
        return fDataStoreStub.read(dataItem, arrayMax);
    }

    public void remove(DataStoreItem[] dataItems) throws RemoteException {
        fDataStoreStub.remove(dataItems);
    }

    public long getDataStoreSize() {
        return fDataStoreSize;
    }
}
