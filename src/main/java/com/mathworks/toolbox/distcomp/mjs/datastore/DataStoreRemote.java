package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.rmi.RemoteException;

/**
 * Interface to DataStore methods that work directly with buffered items.
 */
public interface DataStoreRemote {
    /**
     * Local-side access to stored buffers. It does not extend Remote, so these methods are not
     * exported.
     */
    DataStoreItem putByteBufferItem(ByteBufferItem bbItem) throws
        DataStoreException;

    ByteBufferItem getByteBufferItem(DataStoreItem item);

    long getDataStoreSize() throws RemoteException;
    
    void clearData();
}
