/*
 * Remote interface through which items are written in chunks, read back in chunks of at most a
 * given count, removed, and sized.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Basic inteface for remotely storing data.
 */
public interface DataStore extends Remote {
    void write(DataStoreItem dataItem, byte[] dataBuffer) throws RemoteException, CallerDataStoreExceededException;
    byte[] read(DataStoreItem dataItem, int numBytes) throws RemoteException;
    void remove(DataStoreItem[] dataItems) throws RemoteException;
    long getDataStoreSize() throws RemoteException;
    long getMinTransferSize() throws RemoteException;
}
