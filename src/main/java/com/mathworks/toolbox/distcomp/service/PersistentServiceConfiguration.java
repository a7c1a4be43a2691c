/*
 * Builds a service's configuration from a snapshot file in its persistence directory when one
 * exists. Otherwise it reads the Jini configuration and writes the snapshot at once, so the next
 * start recovers from the file. The directory always comes from the configuration's
 * persistenceDirectory entry, never from the snapshot. Getters, setLogLevel and the snapshot
 * methods are synchronized on the instance, and setLogLevel rewrites the snapshot on every change.
 */
package com.mathworks.toolbox.distcomp.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;

/**
 * The configuration of a cluster service that outlives the service: read from the service's
 * Jini configuration the first time, then kept as a snapshot in the service's persistence
 * directory and recovered from it when the service starts again. Subclasses add their entries
 * in {@link #initServiceInfo}, {@link #recover} and {@link #snapshot(OutputStream)}.
 */
public abstract class PersistentServiceConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String SNAPSHOT_FILE = "service.snapshot";

    private File fPersistenceDirectory;
    private String fServiceName;
    private int fLogLevel;

    protected PersistentServiceConfiguration(final Configuration config, final String configPrefix)
        throws ConfigurationException, PersistenceDirException {
        // Read under configPrefix on every start, whether a snapshot exists or not.
        final File directory = new File((String) config.getEntry(configPrefix, "persistenceDirectory", String.class));
        final File snapshot = new File(directory, SNAPSHOT_FILE);
        // An existing plain file wins over the configuration. Any failure while recovering, I/O or
        // deserialization alike, becomes PersistenceDirException.
        if (snapshot.isFile()) {
            try (InputStream in = new FileInputStream(snapshot)) {
                recover(in);
            } catch (final Exception e) {
                throw new PersistenceDirException(directory, e);
            }
            fPersistenceDirectory = directory;
        } else {
            // The directory is set before snapshot(), which writes into it.
            fPersistenceDirectory = directory;
            initServiceInfo(config, configPrefix);
            snapshot();
        }
    }

    /** Reads the service's entries from its configuration. */
    protected void initServiceInfo(final Configuration config, final String configPrefix) throws ConfigurationException {
        // The same two entries, name then level, are what snapshot writes and recover reads.
        fServiceName = (String) config.getEntry(configPrefix, "serviceName", String.class);
        fLogLevel = ((Integer) config.getEntry(configPrefix, "logLevel", int.class)).intValue();
    }

    /** Reads the entries from a snapshot. */
    public synchronized void recover(final InputStream inputStream) throws Exception {
        final ObjectInputStream in = new ObjectInputStream(inputStream);
        // Reads in the order snapshot writes, name then level. A subclass extending both methods
        // has to keep its own entries in matching order.
        fServiceName = (String) in.readObject();
        fLogLevel = ((Integer) in.readObject()).intValue();
    }

    /** Writes the entries to a snapshot. */
    public synchronized void snapshot(final OutputStream os) throws Exception {
        final ObjectOutputStream out = new ObjectOutputStream(os);
        out.writeObject(fServiceName);
        // The int is boxed to an Integer, which recover casts back.
        out.writeObject(fLogLevel);
        // Flushes but does not close; the caller owns the stream and closes it.
        out.flush();
    }

    /** Writes the snapshot to the persistence directory. */
    protected synchronized void snapshot() throws PersistenceDirException {
        // Creates the directory when missing. If it cannot be created, the exception carries a
        // null cause.
        if (!fPersistenceDirectory.isDirectory() && !fPersistenceDirectory.mkdirs()) {
            throw new PersistenceDirException(fPersistenceDirectory, null);
        }
        // Overwrites any earlier snapshot file.
        try (OutputStream out = new FileOutputStream(new File(fPersistenceDirectory, SNAPSHOT_FILE))) {
            snapshot(out);
        } catch (final Exception e) {
            throw new PersistenceDirException(fPersistenceDirectory, e);
        }
    }

    public synchronized File getPersistenceDirectory() {
        return fPersistenceDirectory;
    }

    public synchronized String getServiceName() {
        return fServiceName;
    }

    public synchronized int getLogLevel() {
        return fLogLevel;
    }

    public synchronized void setLogLevel(final int logLevel) throws PersistenceDirException {
        // The field changes before the write, so if writing fails this object keeps the new level
        // while the file keeps the old one.
        fLogLevel = logLevel;
        snapshot();
    }
}
