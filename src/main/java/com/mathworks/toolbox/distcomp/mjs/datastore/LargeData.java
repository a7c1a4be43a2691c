/*
 * Reports the size in bytes of a large data item, however it is held.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * A large data item of a job or task (its input, its output, its files) as it is handed out:
 * in memory, or in the data store of the process that asked for it.
 */
public interface LargeData {

    int getNumBytes();
}
