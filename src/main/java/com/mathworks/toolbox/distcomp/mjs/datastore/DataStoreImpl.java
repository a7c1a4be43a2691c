/*
 * Keeps item bytes in a map from DataStoreItem to ByteBufferItem and counts the total against a
 * fixed size limit. The constructor exports this object and wraps the stub in a proxy, which is
 * what clients reach. Remote writes create an item's buffer on the first write and append later
 * chunks, reads consume the buffer, and remove frees the item's count. Local callers can also
 * insert a whole ByteBufferItem or fetch one rewound.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.service.Exporter;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the implementation side of the data storage operations.
 */
public class DataStoreImpl implements DataStore, 
                                      DataStoreRemote {
    /**
     * Synchronized map, and compound steps that also touch fCurrentNumBytes lock on the map
     * itself.
     */
    private final Map<DataStoreItem, ByteBufferItem> fDataMap;
    private DataStoreProxy                           fProxy;
    private final Exporter                           fExporter;
    private final long                               fMinTransferSize;
    private final long                               fDataStoreSize;

    /**
     * Sum of the declared sizes of items in the map. It must stay in step with the map and is
     * changed only under the map lock.
     */
    private long                                     fCurrentNumBytes = 0;

    public DataStoreImpl(long size,
                         Exporter exporter,
                         long minTransferSize) throws ExportException {
        fDataStoreSize = size;
        fExporter = exporter;
        fMinTransferSize = minTransferSize;
        exportDataStore(exporter);
        fDataMap = Collections.synchronizedMap(new HashMap<DataStoreItem, ByteBufferItem>());
    }

    public DataStoreProxy getProxy() {
        return fProxy;
    }
    
    public int getExportPort() {
        return fExporter.getExportPort();
    }

    public long getMinTransferSize() {
        return fMinTransferSize;
    }

    public void write(DataStoreItem dataItem, byte[] dataBuffer)
            throws RemoteException, CallerDataStoreExceededException {
        assert (dataItem != null && dataBuffer != null) : "item and data must both be non-null";

        ByteBufferItem item;
        synchronized (fDataMap) {
            // Only the first chunk for an item reserves space: the whole declared size is checked
            // and allocated at once, and later chunks append to that buffer. For example, a
            // 100-byte item written as chunks of 40, 40 and 20 reserves all 100 bytes on the first
            // call.
            if (!fDataMap.containsKey(dataItem)) {
                int itemSize = dataItem.getNumBytes();
                checkStoreLimit(itemSize);

                item = createByteBufferItem(itemSize);
                fDataMap.put(dataItem, item);
                fCurrentNumBytes += itemSize;
            }
        }
        item = fDataMap.get(dataItem);
        // ByteBuffer.put throws BufferOverflowException if the chunks add up to more than the
        // declared size.
        item.putData(dataBuffer);
    }

    public byte[] read(DataStoreItem dataItem, int numBytes) throws RemoteException {
        assert (dataItem != null) : "item must be non-null";

        ByteBufferItem item = fDataMap.get(dataItem);
        // Unknown or removed items yield null, which DataStoreInputStream treats as end of data.
        if (item == null) {
            return null;
        }
        // Each read advances the item's position, so successive calls return consecutive chunks.
        return item.getData(numBytes);
    }

    public void remove(DataStoreItem[] dataItems) throws RemoteException {
        assert dataItems != null : "item array must be non-null";
        synchronized (fDataMap) {
            for (DataStoreItem currentItem : dataItems) {
                assert (currentItem != null) : "item must be non-null";

                // Items may already have been removed, so only adjust the
                // size for items that were actually present.
                ByteBufferItem removedItem = fDataMap.remove(currentItem);
                if (removedItem != null) {
                    // Subtracts the declared size recorded in the key, which is the same amount
                    // added on insert.
                    fCurrentNumBytes -= currentItem.getNumBytes();
                }
            }
        }
    }

    /**
     * Stores an already filled buffer under a new key that points at this store's proxy, checking
     * the buffer's limit against the store size.
     */
    public DataStoreItem putByteBufferItem(ByteBufferItem bbItem)
            throws CallerDataStoreExceededException {
        assert (bbItem != null) : "buffer item must both be non-null";

        // Make sure we always get out all of the data.
        bbItem.rewind();
        
        DataStoreItem dataItem;
        synchronized (fDataMap) {
            int itemSize = bbItem.getNumBytes();
            checkStoreLimit(itemSize);
            
            dataItem = new DataStoreItem(itemSize, fProxy);
            fDataMap.put(dataItem, bbItem);
            fCurrentNumBytes += itemSize;
        }

        return dataItem;
    }

    public ByteBufferItem getByteBufferItem(DataStoreItem item) {
        assert (item != null) : "item must be non-null";

        ByteBufferItem bbItem = fDataMap.get(item);
        if (bbItem == null) {
            return null;
        }

        // Reset the position so the caller reads the data from the start.
        bbItem.rewind();
        return bbItem;
    }

    public long getDataStoreSize() {
       return fDataStoreSize;
    }
    
    public void clearData() {
        synchronized (fDataMap) {
            fDataMap.clear();
            fCurrentNumBytes = 0;
        }
    }
    
    private void exportDataStore(Exporter exporter) throws ExportException {
        // The exported stub is wrapped in a proxy that answers size queries locally and forwards
        // data calls to the stub.
        DataStore stub = (DataStore)exporter.export(this);
        fProxy = new DataStoreProxy(stub, fDataStoreSize, fMinTransferSize);
        
        // Forcefully unexport the data store when the MCR shuts down
        MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(), new Thread() {
            @Override
            public void run() {
                exporter.unexport(true);
            }
        });
    }

    public void unexport() {
        fExporter.unexport(true);
    }

    private ByteBufferItem createByteBufferItem(int size) throws OutOfMemoryError {
        return new ByteBufferItem(size);
    }

    private void checkStoreLimit(long additionalSize) throws CallerDataStoreExceededException {
        final long newTotal = fCurrentNumBytes + additionalSize;
        // Exactly reaching the size is allowed. For example, with 900 of 1000 bytes used, 100 more
        // bytes pass and 101 fail.
        if (newTotal > fDataStoreSize) {
            throw new CallerDataStoreExceededException(newTotal + " cannot fit in store of size " + fDataStoreSize);
        }
    }
}
