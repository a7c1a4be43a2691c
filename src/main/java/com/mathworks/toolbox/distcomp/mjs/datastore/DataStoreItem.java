package com.mathworks.toolbox.distcomp.mjs.datastore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * Data to be transferred over the data store.  Data is chunked and sent over the network
 * as a series of strings of bytes that are bounded by the length of the chunks.  Each byte
 * array in the chain is called a chunk.
 * @see DataStore
 */
public class DataStoreItem implements TransferableData, Serializable {

    private static final long serialVersionUID = 9119531186051816439L;

    /**
     * Identity comes only from this generated id. Serialized copies keep it, so a copy sent over
     * RMI still matches its map key in the store.
     */
    private final Uuid fDataID = UuidFactory.generate();
    /**
     * Declared size in bytes. The store reserves this amount whatever is actually written.
     */
    private final int  fNumDataBytes;
    private DataStore fDataStoreProxy;

    public DataStoreItem(int numDataBytes, DataStore dataStoreProxy) {
        fNumDataBytes = numDataBytes;
        fDataStoreProxy = dataStoreProxy;
    }

    public int getNumBytes() {
        return fNumDataBytes;
    }

    public InputStream getInputStream() {
        assert(fDataStoreProxy != null) : "The data store proxy must be set in order to " +
            "get a data store item input stream";

        BufferedInputStream dataStoreInputStream = null;
        try {
            dataStoreInputStream =
                    new BufferedInputStream(new DataStoreInputStream(fDataStoreProxy, this),
                                                                     (int)fDataStoreProxy.getMinTransferSize());
        } catch(RemoteException re) {
            // the stream stays null if the transfer size cannot be obtained
        }

        return dataStoreInputStream;
    }

    public OutputStream getOutputStream() {
        assert(fDataStoreProxy != null) : "The data store proxy must be set in order to " +
                "get a data store item output stream";

        BufferedOutputStream dataStoreOutputStream = null;
        try {
            dataStoreOutputStream =
                    new BufferedOutputStream(new DataStoreOutputStream(fDataStoreProxy, this),
                                                                       (int)fDataStoreProxy.getMinTransferSize());
        } catch(RemoteException re) {
            // the stream stays null if the transfer size cannot be obtained
        }

        return dataStoreOutputStream;
    }

    /**
     * Equal exactly when the ids match. The size and proxy are not compared.
     */
    public boolean equals(Object o) {
        boolean equals = false;
        if (o != null && o instanceof DataStoreItem) {
            DataStoreItem internal = (DataStoreItem)o;
            equals = internal.fDataID.equals(fDataID);
        }
        return equals;
    }

    public int hashCode() {
        return fDataID.hashCode();
    }

}
