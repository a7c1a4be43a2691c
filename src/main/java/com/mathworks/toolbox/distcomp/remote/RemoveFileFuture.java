package com.mathworks.toolbox.distcomp.remote;

import java.util.Set;

/**
 * Future with specific methods for remote file removal.
 */
public interface RemoveFileFuture extends Future {

    /**
     * Gets the file names that have been removed.  This blocks until the
     * operation is complete.
     * @return The file names as an immutable set of strings, 
     * returned as the local filenames.
     * @throws InterruptedException if the current thread was interrupted while waiting.
     * @throws FulfillmentException if the requested operation cannot be fulfilled.
     */
    Set<String> getRemovedFileNames() throws InterruptedException, FulfillmentException;
    
    /**
     * Gets the file names that were requested for removal but which were not found
     * on the remote machine.  This blocks until the operation is complete.
     * @return The file names as an immutable set of strings, 
     * returned as the local filenames.
     * @throws InterruptedException if the current thread was interrupted while waiting.
     * @throws FulfillmentException if the requested operation cannot be fulfilled.
     */
    Set<String> getMissingFileNames() throws InterruptedException, FulfillmentException; 
}
