/*
 * Reads job and task data items by Uuid, either copied into a stream up to a length or whole.
 */
package com.mathworks.toolbox.distcomp.storage;

import java.io.OutputStream;

import net.jini.id.Uuid;

/**
 * Reads the large data items of jobs and tasks.
 */
public interface ReadOnlyDataStorage extends Storage {

    /**
     * Writes up to length bytes of the item to the destination.
     *
     * @return the number of bytes written
     */
    int readData(final Uuid dataGUID, final OutputStream destination, final int length) throws StorageException;

    /**
     * Reads the whole item at once.
     */
    byte[] readData(final Uuid dataGUID) throws StorageException;
}
