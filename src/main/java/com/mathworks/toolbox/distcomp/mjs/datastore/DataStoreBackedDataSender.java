package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.DataNotFoundException;
import com.mathworks.toolbox.distcomp.workunit.DataAccessor;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Class capable of looking at {@link TransferableData} instances residing on
 * client/worker and choosing whether to send the data directly to the job
 * manager or send the data to the job manager by putting it into the
 * {@link DataStore} instance.
 * @param <T> the type of object whose resources are being transferred to the
 *            datastore.
 */
public class DataStoreBackedDataSender<T> {
    /** maximum number of times to try transfer */
    private static final int MAX_TRANSFER_ATTEMPTS = 20;

    /**
     * Every DataStoreItem this sender creates points at this store.
     */
    private final DataStore                    fDataStore;
    private final long                         fMinTransferUsingDataStore;
    /**
     * Running totals in bytes for the current transfer. They are reset at the start of each
     * attempt and accumulate across all targets.
     */
    private       long                         fReturnValDirectSize    = 0;
    private       long                         fReturnValInDataStoreSize = 0;
    /**
     * Fetched again on every attempt, so a retry sees the store's current size.
     */
    private       long                         fDataStoreSize;

    /**
     * Create a new instance of the sender.
     * @param ds The datastore to transfer the data to.
     * @param minimum Threshold below which the accumulated size of data items
     *                is sent directly as byte arrays instead of via the datastore.
     */
    public DataStoreBackedDataSender(DataStore ds, long minimum) {
        fDataStore = ds;
        fMinTransferUsingDataStore = minimum;
    }

    /**
     * Transfer data for the specified set of targets to the back end server using the
     * provided list of accessors to obtain the various data items for each target. 
     * This method will attempt the transfer up to {@link #MAX_TRANSFER_ATTEMPTS} 
     * times in the event of a {@link DataNotFoundException}.
     *
     * @param targets The objects whose data is to be transferred
     * @param allAccessors The accessors that provide access to this data
     * @return The result of the transfer - an array of arrays (one for each target) of
     *         {@link TransferableData} objects (one for each accessor) representing the
     *         transferred data
     * @throws DataStoreException We were unable to communicate with the DataStore
     */
    public TransferableData[][] transferData(List<T>              targets,
                                             List<DataAccessor<T>> allAccessors)
                                             throws MJSException {
        int retries = 0;
        DataNotFoundException finalException = null;
        // Only DataNotFoundException is retried. Any other MJSException, including
        // CallerDataStoreExceededException, leaves on the first attempt.
        while (retries++ < MAX_TRANSFER_ATTEMPTS) {
            try {
                return doTransferForMultipleFields(targets, allAccessors);
            } catch (DataNotFoundException e) {
                //data not found - retry the transfer
                Log.LOGGER.log(Level.FINE,
                               "Unexpected failure to transfer data from storage to the data store, retrying.",
                               e);
                finalException = e;
            }
        }
        // The loop always runs at least once, so finalException is non-null here.
        throw finalException;
    }

    /**
     * Returns one row per target and one column per accessor, in list order.
     */
    private TransferableData[][] doTransferForMultipleFields(List<T>              targets,
                                                             List<DataAccessor<T>> allAccessors)
                                                             throws MJSException {
        int size = targets.size();
        TransferableData[][] result = new TransferableData[size][allAccessors.size()];

        // Both totals are reset so a retry does not inherit bytes counted by a failed attempt.
        fReturnValDirectSize = 0;
        fReturnValInDataStoreSize = 0;
        try {
            fDataStoreSize = fDataStore.getDataStoreSize();
        } catch (RemoteException e) {
            throw new DataStoreException("Failed to get the data store size", e);
        }

        try {
            for (int i=0; i < size; i++) {
                result[i] = readItems(targets.get(i), allAccessors);
            }
        } catch (MJSException e) {
            // Items of earlier targets may already be stored remotely, so remove them as well.
            List<TransferableData> stored = new ArrayList<TransferableData>();
            for (TransferableData[] row : result) {
                for (TransferableData item : row) {
                    stored.add(item);
                }
            }
            cleanDataStore(fDataStore, stored.toArray(new TransferableData[0]));
            throw e;
        }

        return result;
    }

    /**
     * Transfer data for the specified set of targets to the back end server using the
     * provided accessor to obtain the data for each target. This method will attempt
     * the transfer up to {@link #MAX_TRANSFER_ATTEMPTS} times in the event of a 
     * {@link DataNotFoundException}.
     *
     * @param targets The objects whose data is to be transferred
     * @param singularAccessor The accessor that provides access to this data
     * @return The result of the transfer - an array of {@link TransferableData}
     *         objects (one for each target) representing the transferred data
     * @throws DataStoreException We were unable to communicate with the DataStore
     */
    public TransferableData[] transferData(List<T>        targets,
                                           DataAccessor<T> singularAccessor) throws MJSException {
        int retries = 0;
        DataNotFoundException finalException = null;
        while (retries++ < MAX_TRANSFER_ATTEMPTS) {
            try {
                return doTransferForSingleField(targets, singularAccessor);
            } catch (DataNotFoundException e) {
                //data not found - retry the transfer
                Log.LOGGER.log(Level.FINE,
                               "Unexpected failure to transfer data from storage to the data store, retrying.",
                               e);
                finalException = e;
            }
        }
        throw finalException;
    }

    private TransferableData[] doTransferForSingleField(List<T>        targets,
                                                        DataAccessor<T> singularAccessor) throws MJSException {
        int size = targets.size();
        TransferableData[] result = new TransferableData[size];

        // Wraps the single accessor in a one-element list so readItems can be shared. Column 0
        // holds its result.
        ArrayList<DataAccessor<T>> allAccessors = new ArrayList<DataAccessor<T>>(1);
        allAccessors.add(singularAccessor);

        fReturnValDirectSize = 0;
        fReturnValInDataStoreSize = 0;
        try {
            fDataStoreSize = fDataStore.getDataStoreSize();
        } catch (RemoteException e) {
            throw new DataStoreException("Failed to get the data store size", e);
        }

        try {
            for (int i=0; i < size; i++) {
                result[i] = readItems(targets.get(i), allAccessors)[0];
            }
        } catch (MJSException e) {
            // Items of earlier targets may already be stored remotely, so remove them as well.
            cleanDataStore(fDataStore, result);
            throw e;
        }

        return result;
    }

    /**
     * Items go direct until the running direct total would reach the minimum, then go through the
     * data store. Example: minimum 1000 and 900 already direct; a 50-byte item goes direct (950),
     * and a 200-byte item (1100) goes to the store.
     */
    private TransferableData[] readItems(T targetTask, List<DataAccessor<T>> allAccessors)
                                         throws MJSException {
        int numItems = allAccessors.size();
        TransferableData[] transferableData = new TransferableData[numItems];
        try {
            for (int j = 0; j < numItems; j++) {
                DataAccessor<T> accessor  = allAccessors.get(j);
                // Runs before any size query or read, so a failing check stops work on the item
                // before any data is fetched.
                accessor.doCredentialCheck(targetTask);
                // Figure out the amount of data to be read for this item
                int expectedSize = accessor.getDataSize(targetTask);
                TransferableData storedResultDataItem;
                // expectedSize is widened to long here, so the sum does not overflow int.
                if (fReturnValDirectSize + expectedSize < fMinTransferUsingDataStore) {
                    fReturnValDirectSize += expectedSize;
                    // Return the array directly
                    Log.LOGGER.log(DistcompLevel.SIX, "Getting data direct for item of size: " + expectedSize);
                    byte[] directResult = accessor.getDataDirect(targetTask);
                    storedResultDataItem = new ByteArrayItem(directResult);
                } else if (fReturnValInDataStoreSize + expectedSize > fDataStoreSize) {          
                    long sumTotal = fReturnValInDataStoreSize + expectedSize;
                    // Removes items of this target that were already streamed. Entries not yet
                    // filled are null and are skipped by the instanceof test.
                    cleanDataStore(fDataStore, transferableData);
                    Log.LOGGER.log(DistcompLevel.ONE, "too much data for data store, size of data: " + sumTotal 
                                  + ", size of data store: " + fDataStoreSize);
                    throw new CallerDataStoreExceededException("Cannot put " + sumTotal + " bytes in a data store of size " + fDataStoreSize);
                } else {
                    // Counted before streaming, so a failure during streaming still leaves the
                    // bytes in the total for this attempt.
                    fReturnValInDataStoreSize += expectedSize;
                    // Get data via a stream
                    Log.LOGGER.log(DistcompLevel.SIX, "Streaming data via data store for item of size: " + expectedSize);
                    storedResultDataItem = streamToDataStore(targetTask, accessor, expectedSize);
                }

                transferableData[j] = storedResultDataItem;
            }
            return transferableData;
        } catch (DataNotFoundException reallyBadStuff) {
            //delete the items already stored remotely
            cleanDataStore(fDataStore, transferableData);

            //now we rethrow
            throw reallyBadStuff;
        }
    }

    private DataStoreItem streamToDataStore(T           targetTask,
                                            DataAccessor<T> accessor,
                                            int         expectedSize) throws MJSException {

        // The item records the expected size. The store allocates that much on the first write for
        // it.
        DataStoreItem dataStoreItem = new DataStoreItem(expectedSize, fDataStore);

        //get a stream to the data store and let the accessor use
        //it directly to stuff in the results
        OutputStream dataStoreOutputStream = null;
        try {
           dataStoreOutputStream = dataStoreItem.getOutputStream();
           accessor.getDataViaStream(targetTask,
                                     dataStoreOutputStream,
                                     expectedSize);
           // Closing the buffered stream flushes the last buffered bytes to the store, so a
           // failure here means the item is incomplete.
           OutputStream streamToClose = dataStoreOutputStream;
           dataStoreOutputStream = null;
           try {
               streamToClose.close();
           } catch (IOException ioe) {
               throw new DataStoreException("Failed to close DataStoreOutputStream", ioe);
           }
        } finally {
            if (dataStoreOutputStream != null) {
                try {
                    // Only reached when writing failed; a failure to close here is only logged.
                    dataStoreOutputStream.close();
                } catch (IOException ioe) {
                    Log.LOGGER.warning("Failed to close DataStoreOutputStream");
                }
            }

        }
        return dataStoreItem;
    }

    /**
     * Only DataStoreItem entries hold remote data; ByteArrayItems and nulls are ignored.
     */
    private static void cleanDataStore(DataStore dataStore,
                                LargeData[] transferableData) throws DataStoreException {
        Vector<DataStoreItem> existingData = new Vector<DataStoreItem>();
        for (LargeData object : transferableData) {
            if (object instanceof DataStoreItem) {
                existingData.add((DataStoreItem)object);
            }
        }

        try {
            // A single remote call removes all collected items. An empty array is still sent.
            dataStore.remove(existingData.toArray(new DataStoreItem[0]));
        } catch (RemoteException e) {
            throw new DataStoreException("The job manager was unable to contact the client/worker computer", e);
        }

    }
}
