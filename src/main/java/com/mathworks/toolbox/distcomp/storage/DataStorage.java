package com.mathworks.toolbox.distcomp.storage;

import java.io.InputStream;

import net.jini.id.Uuid;

/**
 * Adds write, copy and delete operations to ReadOnlyDataStorage, with every blob addressed by a
 * Uuid. The put calls take the blob's Uuid from the caller and tie it to a job, or to a task
 * within a job. copyData returns the Uuid of the new copy. removeDataForJobAndTasks covers data
 * created under a job and all its tasks.
 */
public interface DataStorage extends ReadOnlyDataStorage {
    
	
	/**
     * Replaces a data blob with a different value.
     */
    public void updateData(final Uuid dataGUID,
                           final InputStream dataSource,
                           final int length) throws StorageException;

    /**
     * Delete the data blob with given guid.
     */
    public void removeData(final Uuid guid) throws StorageException;

    /**
     * Given the GUID of a value, creates an identical copy and returns its GUID.
     */
    public Uuid copyData(final Uuid dataGUID) throws StorageException;

    /**
     * Modifies the value of an existing data blob by appending to it the given array of bytes.
     */
    public void appendToData(final Uuid dataGUID,
                             final InputStream dataSource,
                             final int length) throws StorageException;

    /**
     * Stores the value of a data block associated with a task in a job.
     */
    public void putTaskData(final Uuid dataGUID,
                            final Uuid jobID,
                            final Uuid taskID,
                            final InputStream dataSource,
                            final int length) throws StorageException;

    /**
     * Stores the value of a data block associated with a job.
     */
    public void putJobData(final Uuid dataGUID,
                           final Uuid jobID,
                           final InputStream dataSource,
                           final int length) throws StorageException;

    /**
     * Remove all data created as part of a given job and its tasks.
     */
    public void removeDataForJobAndTasks(final Uuid jobID) throws StorageException;

}
