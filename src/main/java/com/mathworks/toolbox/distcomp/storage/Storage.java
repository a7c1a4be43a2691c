/*
 * Root of the job manager's stores; each one is released through close.
 */
package com.mathworks.toolbox.distcomp.storage;

/**
 * A store of the job manager that is opened once and closed when the job manager stops.
 */
public interface Storage {

    void close() throws StorageException;
}
