package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.util.UnavailableEphemeralPortsException;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

/**
 * Provides an interface for reading in data from the {@link DataStore}.
 * A single {@link DataStoreItem} may be read in one more InputStreams.  The
 * size of the reads will match the buffer size being set for the corresponding
 * {@link DataStore}.
 */
public class DataStoreInputStream extends InputStream {
    /**
     * Reads one item through the store in chunks of at most the requested length.
     */
    private DataStore fDataStore;
    private DataStoreItem fDataStoreItem;

    public DataStoreInputStream(DataStore dataStore, DataStoreItem dataStoreItem) {
        fDataStore = dataStore;
        fDataStoreItem = dataStoreItem;
    }

    @Override
    public int read() throws IOException {
        byte [] readInt = new byte[1];
        int ret = read(readInt, 0, 1);
        // Masking maps the byte to 0–255, so -1 can only mean end of data.
        return ret == -1 ? -1 : readInt[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException  {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        byte [] response = null;
        try {
            //read at most len bytes (but could be less)
            response = fDataStore.read(fDataStoreItem, len);
        } catch (ConnectIOException ioe) {
            // Both helpers always throw, so the code after the try runs only when the remote read
            // returned normally.
            tryToDetectUnavailableEphemeralPorts(ioe);
        } catch (ServerException se) {
            tryToRecoverDistcompException(se);
        }

        // A null or empty response (an unknown, removed or exhausted item) marks the end of data.
        if (response == null || response.length == 0) {
            return len == 0 ? 0 : -1;
        } else {
            // The copy stays within len because the store returns at most len bytes.
            System.arraycopy(response, 0, b, off, response.length);
            return response.length;
        }
    }
    
    // extract any underlying DistcompException so we can present a more user-friendly exception
    // to the client without getting bogged down in ServerException noise
    private void tryToRecoverDistcompException(ServerException se) throws RemoteException {
        if (se.getCause() instanceof DistcompException) {
            // A ServerException wraps an exception thrown on the server. Rethrowing the cause
            // gives the caller the original DistcompException.
            throw (DistcompException)se.getCause();
        } else {
            throw se;
        }
    }

    // extract any underlying BindException and return a more indicative DistcompException
    private void tryToDetectUnavailableEphemeralPorts(ConnectIOException ioe) throws RemoteException {
        // A BindException underneath a connect failure is reported as running out of ephemeral
        // ports.
        if (ioe.getCause() instanceof BindException) {
            throw new DistcompException(new UnavailableEphemeralPortsException());
        } else {
            throw ioe;
        }
    }    
}
