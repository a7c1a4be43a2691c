/*
 * Thrown when a data store cannot take an item because the total stored bytes would exceed its
 * size.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

public class CallerDataStoreExceededException extends DataStoreException {
    public CallerDataStoreExceededException(String message) {
        super(message);
    }

    public CallerDataStoreExceededException(String message, Throwable cause) {
        super(message, cause);
    }    
}
