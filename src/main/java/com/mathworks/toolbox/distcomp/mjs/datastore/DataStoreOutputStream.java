package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.util.UnavailableEphemeralPortsException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.ServerException;

/**
 * Provides an interface for writing data into the {@link DataStore}.
 * A single {@link DataStoreItem} may be written to by one or more OutputStreams.
 */
public class DataStoreOutputStream extends OutputStream {
    /**
     * Writes one item through the store. Each call on the stream becomes one remote write.
     */
    private DataStore fDataStore;
    private DataStoreItem fDataStoreItem;

    public DataStoreOutputStream(DataStore dataStore, DataStoreItem dataStoreItem) {
        fDataStore = dataStore;
        fDataStoreItem = dataStoreItem;
    }

    @Override
    public void write(int b) throws IOException {
        // write the low-order byte of b
        byte [] writeInt = new byte[1];
        // Only the low 8 bits of b are kept.
        writeInt[0] = (byte)b;
        write(writeInt, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException  {

        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }

        //now write the chunk
        try {
            // Copies exactly len bytes, so the remote call carries no unused part of b.
            byte [] chunk = new byte [len];
            //fetch the chunk out
            System.arraycopy(b, off, chunk, 0, len);
            fDataStore.write(fDataStoreItem, chunk);
        } catch (ConnectIOException ioe) {
            tryToDetectUnavailableEphemeralPorts(ioe);
        } catch (ServerException se) {
            tryToRecoverDistcompException(se);
        } catch (CallerDataStoreExceededException cdste) {
            // The store-full error is wrapped because OutputStream.write may throw only
            // IOException types.
            throw new DistcompException(cdste);
        }
    }

    // extract any underlying DistcompException so we can present a more user-friendly exception
    // to the client without getting bogged down in ServerException noise
    private void tryToRecoverDistcompException(ServerException se) throws RemoteException {
        if (se.getCause() instanceof DistcompException) {
            throw (DistcompException)se.getCause();
        } else {
            throw se;
        }
    }

    // extract any underlying BindException and return a more indicative DistcompException
    private void tryToDetectUnavailableEphemeralPorts(ConnectIOException ioe) throws RemoteException {
        if (ioe.getCause() instanceof BindException) {
            throw new DistcompException(new UnavailableEphemeralPortsException());
        } else {
            throw ioe;
        }
    }    
}
