package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * General exception that represents a failure in the client/worker to communicate
 * with the datastore.
 */
public class DataStoreException extends MJSException {
    /**
     * Extends MJSException, so methods declaring MJSException may throw it.
     */
    public DataStoreException(String message) {
        super(message);
    }

    public DataStoreException(String message, Throwable cause) {
        super(message, cause);
    }    

}
